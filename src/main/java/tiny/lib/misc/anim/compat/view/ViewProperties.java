package tiny.lib.misc.anim.compat.view;

import android.view.View;

public final class ViewProperties {

	private ViewProperties() {
	}

	/**
	 * Moves the view down by offset pixels from its laid-out place.
	 */
	public static void setOffsetY(View view, float offset) {
		view.setTranslationY(offset);
	}
}
