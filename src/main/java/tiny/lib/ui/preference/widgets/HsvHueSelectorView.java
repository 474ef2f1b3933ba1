package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * Vertical hue bar of a color picker: hue 0 at the top to 360 at the bottom, a line marks the
 * chosen hue; a touch picks the hue under the finger.
 */
public final class HsvHueSelectorView extends HsvBarView {

	public interface OnHueChangedListener {
		void onHueChanged(float hue);
	}

	private OnHueChangedListener listener;
	private float hue;

	public HsvHueSelectorView(Context context) {
		super(context, Color.WHITE);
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
	float position() {
		return hue / 360f;
	}

	@Override
	void pick(float position) {
		setHue(position * 360f);
		if (listener != null) {
			listener.onHueChanged(hue);
		}
	}
}
