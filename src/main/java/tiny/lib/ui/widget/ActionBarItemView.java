package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.menu.MenuItemData;
import tiny.lib.misc.menu.MenuItemView;
import tiny.lib.misc.menu.MenuMarker;
import tiny.lib.misc.text.StringUtils;

/** Class for display menu bar items {@link tiny.lib.misc.menu.MenuBuilder}
 */
public final class ActionBarItemView extends ActionItemBase implements View.OnClickListener, MenuItemView, ActivityListener {
    /** Popup menu for nested items */
    private PopupMenuHelper submenuPopup;
    /** Popup menu currently attached to the item */
    private PopupMenuHelper popup;
    /** Bold typeface for selected text */
    private Typeface boldTypeface;
    /** Typeface for normal text */
    private Typeface normalTypeface;
    /** Menu item listener */
    private ActivityListener actionClickListener;
    /** Listener for refreshing pop-up items before they are shown */
    private MenuMarker buildPopUpListener;
    /** Menu item data */
    MenuItemData item;
    /** Display the title of the item, otherwise it is set as a tooltip */
    private final boolean showTitle;

    public ActionBarItemView(@NonNull final Context context, @NonNull final MenuItemData item, boolean showTitle, int style) {
        // item must be non-null, since its checkable flag is read before any field is set.
        super(context, style, item.isCheckable());

        this.showTitle = showTitle;
        setLayoutParams(AttributeUtil.layoutParams(getContext(), style));
        // item stays null until this line. Overridden methods such as setChecked must therefore
        // accept a null item when the super constructor calls them.
        this.item = item;
        // ActionBarView.getActionView returns the view linked here.
        this.item.view = this;
        boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

        setVisibility(this.item.isVisible() ? View.VISIBLE : View.GONE);
        setClickable(true);
        setButtonDrawable(this.item.getIcon());
        this.item.proxy = this;

        // When the title is not shown, the text stays empty and the title becomes the tooltip.
        if (this.showTitle) {
            setText(this.item.getTitle());
        } else {
            setText(null);
        }
        setChecked(this.item.isChecked());
        setEnabled(this.item.isEnabled());

        // Calls super directly, because this class's own setOnClickListener ignores every
        // listener.
        super.setOnClickListener(this);
        if (!showTitle) {
            ViewUtils.setTooltip(this, this.item.getTitle());
        }
    }

    /** Set a listener for the click to the item
     */
    public final void setOnActionClickListener(ActivityListener listener) {
        actionClickListener = listener;
    }

    /** Set a listener for custom editing pop-up menu prior to display
     */
    public final void setOnBuildPopUpMenuListener(MenuMarker listener) {
        buildPopUpListener = listener;
    }

    @Override
    public final void setChecked(boolean checked) {
        // Checking an item whose group id is above 0 unchecks every other entry of parentMenu,
        // whatever its group. Unchecking changes only this item.
        if (item != null && item.getGroupId() > 0 && checked) {
            for (MenuItem mi : item.parentMenu) {
                if (!mi.equals(item)) {
                    mi.setChecked(false);
                }
            }
        }
        super.setChecked(checked);
    }

    @Override
    public final void setVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public final MenuItemData getMenuItem() {
        return item;
    }

    /** Set the item title, or its tooltip when the title is not shown
     */
    @Override
    public final void setTitle(String title) {
        if (!showTitle) {
            ViewUtils.setTooltip(this, title);
        } else {
            setText(title);
            if (!StringUtils.isEmpty(item.getTitle())) {
                setPadding(12, 0, 10, 0);
            } else {
                setPadding(0, 0, 0, 0);
            }
        }
    }

    /** Install the icon for the item
     */
    @Override
    public final void setIcon(Drawable drawable) {
        setButtonDrawable(drawable);
    }

    /** Dismiss the pop-up menu if it is showing
     *
     */
    @Override
    public final void refresh() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Handle a click on a menu item
     */
    @Override
    public final void onClick(final MenuItem anItem) {
        // Picking a submenu entry also checks the owning item when that item is checkable.
        if (item.isCheckable() && !item.isChecked()) {
            item.setChecked(true);
        }
        if (anItem.isCheckable()) {
            // A grouped entry can be checked by a click but never unchecked by one; ungrouped
            // entries toggle.
            if (anItem.getGroupId() > 0) {
                if (!anItem.isChecked()) {
                    anItem.setChecked(!anItem.isChecked());
                }
            } else {
                anItem.setChecked(!anItem.isChecked());
            }
        }
        if (actionClickListener != null) {
            actionClickListener.onClick(anItem);
        }
    }

    /** Button click
     */
    @Override
    public final void onClick(View view) {
        if (item.parentMenu != null && item.parentMenu.parentItem != null) {
            item.parentMenu.parentItem.refresh();
        }
        // A click while the popup is showing only closes it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        for (MenuItemData mi : item.parentMenu) {
            mi.refresh();
        }
        // The item's own click listener comes first; returning true consumes the click.
        if (item.clickListener != null && item.clickListener.onMenuItemClick(item))
            return;
        if (item.isCheckable()) {
            if (item.getGroupId() > 0) {
                // Choosing an unchecked grouped item reports its checked submenu entry, if there
                // is one, instead of itself, and opens no popup.
                if (!item.isChecked()) {
                    item.setChecked(!item.isChecked());
                    if (item.subMenu != null)
                        for (MenuItemData mi : item.subMenu) {
                            if (mi.isChecked()) {
                                if (actionClickListener != null) {
                                    actionClickListener.onClick(mi);
                                }
                                return;
                            }
                        }
                }
            } else {
                // Ungrouped checkable items toggle on every click.
                item.setChecked(!item.isChecked());
            }
        }
        if (actionClickListener != null)
            actionClickListener.onClick(item);
        if (item.hasSubMenu()) {
            // The helper is created only when no popup exists. Later openings reuse it with a new
            // popup built from the current subMenu.
            if (popup == null) {
                submenuPopup = new PopupMenuHelper(getContext());
            }
            submenuPopup.menu = item.subMenu;
            // Picks made in the popup come back to onClick(MenuItem).
            submenuPopup.listener = this;
            popup = submenuPopup;
            popup.showAsDropDown(this);
        }
    }

    /** Emulation of click
     *
     */
    @Override
    public final boolean callOnClick() {
        // Runs the click logic directly and always reports the click as handled.
        onClick(this);
        return true;
    }

    /** Does nothing; clicks are handled by the item itself.
     */
    @Deprecated
    @Override
    public final void setOnClickListener(View.OnClickListener l) {
// disabled
    }
}
