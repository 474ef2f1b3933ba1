/*
 * Receives an item's changed title, icon and state flags from MenuItemData so a drawn row can
 * follow them, plus requests to redraw.
 */
package tiny.lib.misc.menu;

import android.graphics.drawable.Drawable;

@Deprecated
public interface MenuItemView {

    void setTitle(String title);

    void setIcon(Drawable drawable);

    void setChecked(boolean checked);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    void refresh();
}
