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
 * Vertical hue bar of a color picker: hue 0 at the top to 360 at the bottom, a line marks the
 * chosen hue; a touch picks the hue under the finger.
 */
public final class HsvHueSelectorView extends View {

	public interface OnHueChangedListener {
		void onHueChanged(float hue);
	}

	private final Paint barPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnHueChangedListener listener;
	private float hue;

	public HsvHueSelectorView(Context context) {
		super(context);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);
		markerPaint.setColor(Color.WHITE);
	}

	public void setOnHueChangedListener(OnHueChangedListener listener) {
		this.listener = listener;
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = Math.max(0, Math.min(360, hue));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int[] colors = new int[7];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		barPaint.setShader(new LinearGradient(0, 0, 0, h, colors, null, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
		float y = hue / 360f * getHeight();
		canvas.drawRect(1, y - 2, getWidth() - 1, y + 2, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		setHue(event.getY() / getHeight() * 360f);
		if (listener != null) {
			listener.onHueChanged(hue);
		}
		return true;
	}
}
