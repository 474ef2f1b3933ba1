package tiny.lib.ui.widget;

import android.view.View;

/**
 * Small view helpers.
 */
public final class ViewUtils {

	private ViewUtils() {}

	/** Shows text as the view's tooltip on long press or hover. */
	public static void setTooltip(View view, CharSequence text) {
		view.setTooltipText(text);
	}
}
