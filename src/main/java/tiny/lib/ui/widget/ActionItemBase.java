package tiny.lib.ui.widget;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Button of an action bar or popup menu, drawn in the style that the theme attribute style
 * points to. Its checked state follows the menu item it shows, which the subclass sets; a click
 * never toggles it by itself, and an item that is not checkable is never shown checked.
 */
public abstract class ActionItemBase extends CompoundButton {

	private final boolean checkable;

	protected ActionItemBase(Context context, int style, boolean checkable) {
		super(context, null, style);
		this.checkable = checkable;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked && checkable);
	}

	@Override
	public void toggle() {
		// the menu item decides the checked state
	}
}
