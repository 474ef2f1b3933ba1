package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of a color picker (the hue and the alpha bar): the subclass's shader fills it, a line
 * marks the chosen position (0 at the top to 1 at the bottom), and a touch picks the position
 * under the finger.
 */
abstract class HsvBarView extends View {

	final Paint barPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	HsvBarView(Context context, int markerColor) {
		super(context);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);
		markerPaint.setColor(markerColor);
	}

	/** The chosen position, 0 at the top to 1 at the bottom. */
	abstract float position();

	/** Takes the position that a touch picked and tells the listener. */
	abstract void pick(float position);

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
		float y = position() * getHeight();
		canvas.drawRect(1, y - 2, getWidth() - 1, y + 2, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		pick(event.getY() / getHeight());
		return true;
	}
}
