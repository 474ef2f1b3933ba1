/*
 * A plain-data MenuItem used by MenuBuilder. Each item stores its title, icon, flags, ids and
 * click listener, and holds the menu it belongs to plus a child MenuBuilder. When a MenuItemView
 * is attached through the proxy field, the title, icon, checked, visible and enabled setters also
 * push the new value to it; without a proxy they only store. Title and icon resources are resolved
 * through the parent menu's context. Action views, shortcuts, intents and action providers are not
 * modelled and return fixed values.
 */
package tiny.lib.misc.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import tiny.lib.misc.app2.AppResources;

@Deprecated
public final class MenuItemData implements MenuItem {

    // region ctor

    @Nullable
    public MenuBuilder subMenu;
    private String title;
    private String titleCondensed;
    private Drawable icon;
    @Nullable
    public MenuBuilder parentMenu;
    public MenuItem.OnMenuItemClickListener clickListener;
    private boolean checkable = false;
    private boolean checked = false;
    private boolean visible = true;
    private boolean enabled = true;

    /**
     * These default to 0 when not given. MenuBuilder's removeItem, findItem and group methods
     * match on them.
     */
    private int itemId;
    private int groupId;
    private int order;

    /**
     * Every item ends up with a non-null sub menu. When none is passed, an empty MenuBuilder is
     * made with this item as its parent item. It uses the parent menu's context, or
     * AppResources.context when there is no parent menu.
     */
    private MenuItemData(@Nullable MenuBuilder parentMenu,
                         @Nullable MenuBuilder subMenu, int itemId, int groupId, int order) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.order = order;
        this.parentMenu = parentMenu;
        this.subMenu = subMenu;

        if (subMenu == null) {
            this.subMenu = new MenuBuilder((this.parentMenu == null ? AppResources.context : this.parentMenu.context), this);
        }
    }

    /**
     * Id, group and order are all 0.
     */
    public MenuItemData(MenuBuilder parentMenu) {
        this(parentMenu, 0, 0, 0);
    }

    public MenuItemData(MenuBuilder parentMenu, int itemId, int groupId, int order) {
        this(parentMenu, null, itemId, groupId, order);
    }

    public MenuItemData(MenuBuilder parentMenu, MenuBuilder subMenu) {
        this(parentMenu, subMenu, 0, 0, 0);
    }

    // endregion

    // region getter

    public final int getItemId() {
        return this.itemId;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final int getOrder() {
        return this.order;
    }

    // endregion

    // region with redraw

    @NonNull
    public final MenuItem setTitle(@Nullable CharSequence title) {
        // A null title becomes an empty one through a second call, so the proxy also receives "".
        // The text is kept as a String, which drops any span styling.
        if (title != null) {
            this.title = title.toString();
            if (this.proxy != null) {
                this.proxy.setTitle(title.toString());
            }
        } else {
            setTitle("");
        }
        return this;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    @NonNull
    public final MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        if (this.proxy != null) {
            this.proxy.setIcon(icon);
        }
        return this;
    }

    /**
     * Resource 0 leaves the icon unchanged. Any other id needs a parent menu for its context.
     */
    @NonNull
    public final MenuItem setIcon(int res) {
        if (res != 0) {
            setIcon(parentMenu.context.getResources().getDrawable(res));
        }
        return this;
    }

    // endregion

    // region setter

    @NonNull
    public final MenuItem setTitle(int res) {
        // Unlike setIcon(int), resource 0 clears the title to "" instead of keeping it.
        if (res != 0) {
            setTitle(parentMenu.context.getString(res));
        } else {
            setTitle("");
        }
        return this;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    @NonNull
    public final MenuItem setCheckable(boolean checkable) {
        // The flag is only stored; unlike setChecked, no view is told.
        this.checkable = checkable;
        return this;
    }

    public final boolean isCheckable() {
        return this.checkable;
    }

    @NonNull
    public final MenuItem setChecked(boolean checked) {
        this.checked = checked;
        if (this.proxy != null) this.proxy.setChecked(checked);
        return this;
    }

    // endregion

    // region proxy

    public final boolean isChecked() {
        return this.checked;
    }

    @NonNull
    public final MenuItem setVisible(boolean visible) {
        this.visible = visible;
        if (this.proxy != null) this.proxy.setVisible(visible);
        return this;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @NonNull
    public final MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.proxy != null) this.proxy.setEnabled(enabled);
        return this;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean hasSubMenu() {
        // Checks size rather than null because the constructor always creates a sub menu. An item
        // whose sub menu is empty reports false.
        return this.subMenu.size() > 0;
    }

    // endregion

    // region click-listener

    @NonNull
    public final MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    // endregion

    // region sub-menu

    @Nullable
    public final SubMenu createSubMenu() {
        // Replaces the current sub menu, so items added to the old one are no longer reachable
        // from this item. Needs a parent menu for its context.
        this.subMenu = new MenuBuilder(this.parentMenu.context, this);
        return this.subMenu;
    }

    // Asks the attached view, if any, to redraw itself.
    public final void refresh() {
        if (this.proxy != null) {
            this.proxy.refresh();
        }
    }

    @Nullable
    public final SubMenu getSubMenu() {
        return this.subMenu;
    }

    // endregion

    public final CharSequence getTitleCondensed() {
        return this.titleCondensed;
    }

    @NonNull
    public final MenuItem setTitleCondensed(@Nullable CharSequence title) {
        // A null title keeps the previous condensed title, unlike setTitle, which clears to "". No
        // proxy is told.
        if (title != null) this.titleCondensed = title.toString();
        return this;
    }

    // region action-view

    @NonNull
    @Override
    public final MenuItem setShowAsActionFlags(int actionEnum) {
        return null;
    }

    @NonNull
    @Override
    public final MenuItem setActionView(int resId) {
        return null;
    }

    @NonNull
    @Override
    public final MenuItem setActionView(View view) {
        return null;
    }

    public final void setShowAsAction(int actionEnum) {
    }

    // endregion

    // region shortcuts

    @NonNull
    public final MenuItem setShortcut(char numericShortcut, char alphaShortcut) {
        // Shortcuts are not stored. The shortcut setters return this unchanged and the getters
        // return '\0'.
        return this;
    }

    public final char getNumericShortcut() {
        return '\0';
    }

    @NonNull
    public final MenuItem setNumericShortcut(char numericShortcut) {
        return this;
    }

    // endregion

    // region not-used-members

    public final char getAlphabeticShortcut() {
        return '\0';
    }

    @NonNull
    public final MenuItem setAlphabeticShortcut(char alphaShortcut) {
        return this;
    }

    public final boolean collapseActionView() {
        return false;
    }

    public final boolean expandActionView() {
        return false;
    }

    public final ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @NonNull
    public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        return null;
    }

    @NonNull
    public final MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    @Nullable
    public final ActionProvider getActionProvider() {
        return null;
    }

    @Nullable
    public final View getActionView() {
        return null;
    }

    public final boolean isActionViewExpanded() {
        return false;
    }

    @NonNull
    public final MenuItem setIntent(Intent intent) {
        return this;
    }

    // endregion

    @Nullable
    public final Intent getIntent() {
        return null;
    }

    /**
     * Set by whatever view shows this item. While non-null, it receives every title, icon,
     * checked, visible and enabled change and every refresh() call.
     */
    public MenuItemView proxy;
    public View view;
}
