package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical opacity bar of a color picker: the color fully opaque at the top to transparent at the
 * bottom, a line marks the chosen alpha (0-255); a touch picks the alpha under the finger.
 */
public final class HsvAlphaSelectorView extends View {

	public interface OnAlphaChangedListener {
		void onAlphaChanged(int alpha);
	}

	private final Paint barPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnAlphaChangedListener listener;
	private int color = Color.BLACK;
	private int alpha = 0xff;

	public HsvAlphaSelectorView(Context context) {
		super(context);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);
		markerPaint.setColor(Color.GRAY);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		this.color = color;
		updateShader();
		invalidate();
	}

	public void setAlphaValue(int alpha) {
		this.alpha = Math.max(0, Math.min(0xff, alpha));
		invalidate();
	}

	private void updateShader() {
		barPaint.setShader(new LinearGradient(0, 0, 0, Math.max(1, getHeight()), color | 0xff000000, color & 0x00ffffff,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateShader();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
		float y = (0xff - alpha) / 255f * getHeight();
		canvas.drawRect(1, y - 2, getWidth() - 1, y + 2, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		setAlphaValue(Math.round(0xff - event.getY() / getHeight() * 0xff));
		if (listener != null) {
			listener.onAlphaChanged(alpha);
		}
		return true;
	}
}
