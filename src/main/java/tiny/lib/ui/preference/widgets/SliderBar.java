package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Seek bar between a minimum and a maximum; its position is the value shown, from getMin() to
 * getMax(). Subclasses map their own units onto the position.
 */
public class SliderBar extends SeekBar {

	public SliderBar(Context context) {
		super(context);
	}

	public int getPosition() {
		return getProgress();
	}

	public void setPosition(int position) {
		setProgress(position);
	}
}
