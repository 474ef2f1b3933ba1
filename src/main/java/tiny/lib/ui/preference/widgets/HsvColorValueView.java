package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation and value square of a color picker for one hue: saturation grows to the right,
 * value to the top; a touch picks both under the finger.
 */
public final class HsvColorValueView extends View {

	public interface OnSaturationOrValueChangedListener {
		void onSaturationValueChanged(float saturation, float value);
	}

	private final Paint squarePaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSaturationOrValueChangedListener listener;
	private float hue;
	private float saturation;
	private float value;

	public HsvColorValueView(Context context) {
		super(context);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);
	}

	public void setOnSaturationOrValueChanged(OnSaturationOrValueChangedListener listener) {
		this.listener = listener;
	}

	public void setHSV(float[] hsv) {
		saturation = hsv[1];
		value = hsv[2];
		setHue(hsv[0]);
	}

	public void setHue(float hue) {
		this.hue = hue;
		updateShader();
		invalidate();
	}

	private void updateShader() {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		Shader values = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturations = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] { hue, 1f, 1f }),
				Shader.TileMode.CLAMP);
		squarePaint.setShader(new ComposeShader(values, saturations, PorterDuff.Mode.MULTIPLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateShader();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), squarePaint);
		markerPaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(saturation * getWidth(), (1 - value) * getHeight(), 8, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		saturation = Math.max(0, Math.min(1, event.getX() / getWidth()));
		value = Math.max(0, Math.min(1, 1 - event.getY() / getHeight()));
		invalidate();
		if (listener != null) {
			listener.onSaturationValueChanged(saturation, value);
		}
		return true;
	}
}
