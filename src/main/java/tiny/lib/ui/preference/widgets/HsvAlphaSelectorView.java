package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * Vertical opacity bar of a color picker: the color fully opaque at the top to transparent at the
 * bottom, a line marks the chosen alpha (0-255); a touch picks the alpha under the finger.
 */
public final class HsvAlphaSelectorView extends HsvBarView {

	public interface OnAlphaChangedListener {
		void onAlphaChanged(int alpha);
	}

	private OnAlphaChangedListener listener;
	private int color = Color.BLACK;
	private int alpha = 0xff;

	public HsvAlphaSelectorView(Context context) {
		super(context, Color.GRAY);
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
	float position() {
		return (0xff - alpha) / 255f;
	}

	@Override
	void pick(float position) {
		setAlphaValue(Math.round(0xff - position * 0xff));
		if (listener != null) {
			listener.onAlphaChanged(alpha);
		}
	}
}
