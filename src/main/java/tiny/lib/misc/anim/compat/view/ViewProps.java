package tiny.lib.misc.anim.compat.view;

import android.view.View;

public final class ViewProps {

	private ViewProps() {
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void setTranslationX(View view, float value) {
		view.setTranslationX(value);
	}

	/**
	 * Stops the view's running animation and puts its translation back.
	 */
	public static void reset(View view) {
		view.animate().cancel();
		view.setTranslationX(0f);
		view.setTranslationY(0f);
	}
}
