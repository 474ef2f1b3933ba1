package tiny.lib.misc.support.anim.view;

import android.view.View;

import tiny.lib.misc.anim.compat.view.ViewProps;

/** The support-package name of {@link ViewProps}, which holds the bodies. */
public final class ViewProperties {

	private ViewProperties() {
	}

	public static void setAlpha(View view, float alpha) {
		ViewProps.setAlpha(view, alpha);
	}

	public static void setTranslationX(View view, float value) {
		ViewProps.setTranslationX(view, value);
	}

	public static void reset(View view) {
		ViewProps.reset(view);
	}
}
