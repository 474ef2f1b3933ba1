/*
 * Keeps an in-memory menu as a list of MenuItemData and implements both Menu and SubMenu, so one
 * class serves as a top-level menu and as an item's child menu. Each add or addSubMenu call builds
 * an item that points back to this builder, appends it in call order and returns it. The order
 * argument is stored on the item but never used for sorting. Group operations and lookups walk
 * only this level's list, one item at a time. The shortcut and identifier-action methods return
 * false, and setQwertyMode and close do nothing. A sub menu's parentItem links it to the item that
 * owns it, which setIcon and getItem() use.
 */
package tiny.lib.misc.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public final class MenuBuilder implements Menu, SubMenu, Iterable<MenuItemData> {

    /**
     * Package-visible so MenuItemData can resolve string and drawable resources through its parent
     * menu's context.
     */
    Context context;
    /**
     * Null for a top-level menu; for a sub menu it is the item that opens it. The setIcon
     * overloads dereference it.
     */
    @Nullable
    public MenuItemData parentItem;

    // region config

    private boolean compact;

    /**
     * Kept in insertion order. Iteration, getItem(index) and size all read this list directly.
     */
    private ArrayList<MenuItemData> items;

    private String headerTitle;
    private Drawable headerIcon;

    // endregion

    // region ctor

    public MenuBuilder(Context context, boolean compact) {
        // Chains to the other constructor with no parent item, so a menu made this way is
        // top-level.
        this(context, null);
        this.compact = compact;
    }

    public MenuBuilder(Context context, @Nullable MenuItemData parentMenuItem) {
        this.parentItem = parentMenuItem;
        this.context = context;
        items = new ArrayList<>();
    }

    // endregion

    // region add

    @NonNull
    public final MenuItem add(CharSequence title) {
        // The item gets id, group and order 0, so findItem(0) or removeItem(0) can match it or any
        // other item added without an id.
        MenuItemData item = new MenuItemData(this);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @NonNull
    public final MenuItem add(int res) {
        // The title is resolved through this menu's context. Resource 0 gives an empty title.
        MenuItemData item = new MenuItemData(this);
        item.setTitle(res);
        items.add(item);
        return item;
    }

    @NonNull
    public final MenuItem add(int group, int id, int order, CharSequence title) {
        MenuItemData item = new MenuItemData(this, id, group, order);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @NonNull
    public final MenuItem add(int group, int id, int order, int res) {
        MenuItemData item = new MenuItemData(this, id, group, order);
        item.setTitle(res);
        items.add(item);
        return item;
    }

    // endregion

    // region submenu

    @Nullable
    public final SubMenu addSubMenu(CharSequence title) {
        // This overload builds the child menu first and hands it to the item, then links it back
        // through parentItem. As a result, getItem() on the returned sub menu gives this item.
        MenuBuilder subMenu = new MenuBuilder(this.context, false);
        MenuItemData item = new MenuItemData(this, subMenu);
        subMenu.parentItem = item;
        item.setTitle(title);
        items.add(item);
        return item.getSubMenu();
    }

    @Nullable
    public final SubMenu addSubMenu(int res) {
        MenuItemData item = new MenuItemData(this);
        item.setTitle(res);
        items.add(item);
        // createSubMenu replaces the empty sub menu the item built in its constructor with a fresh
        // one whose parentItem is the item.
        return item.createSubMenu();
    }

    @Nullable
    public final SubMenu addSubMenu(int group, int id, int order, CharSequence title) {
        MenuItemData item = new MenuItemData(this, id, group, order);
        item.setTitle(title);
        items.add(item);
        return item.createSubMenu();
    }

    @Nullable
    public final SubMenu addSubMenu(int group, int id, int order, int res) {
        MenuItemData item = new MenuItemData(this, id, group, order);
        item.setTitle(res);
        items.add(item);
        return item.createSubMenu();
    }

    // endregion

    // region utils

    public final int addIntentOptions(int group, int id, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new RuntimeException("addIntentOptions not implemented!");
    }

    /**
     * Removes only the first item with that id; later items with the same id stay. Items inside
     * sub menus are not searched.
     */
    public final void removeItem(int id) {
        MenuItemData itemToDelete = null;
        for (MenuItemData item : items) {
            if (item.getItemId() == id) {
                itemToDelete = item;
                break;
            }
        }
        if (itemToDelete != null) items.remove(itemToDelete);
    }

    /**
     * Collects the matches first and removes them afterwards. Removing from the list inside the
     * iterator loop would throw ConcurrentModificationException.
     */
    public final void removeGroup(int group) {
        Iterator<MenuItemData> it;
        ArrayList<MenuItemData> itemsToDelete = new ArrayList<>();
        it = this.items.iterator();
        while (it.hasNext()) {
            MenuItemData item = it.next();
            if (item.getGroupId() == group) itemsToDelete.add(item);
        }
        for (MenuItemData itemToDelete : itemsToDelete) {
            items.remove(itemToDelete);
        }
    }

    public final void clear() {
        // Removes from the end backwards so the remaining indices never shift. The result is an
        // empty list.
        for (int i = items.size() - 1; i >= 0; i--) {
            items.remove(i);
        }
    }

    /**
     * Like setGroupVisible and setGroupEnabled below, this touches only items directly in this
     * list whose group id matches; sub menus are not walked.
     */
    public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemData item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    /**
     * Each matching item passes the new value to its attached MenuItemView, if any, so rows
     * already shown update at once.
     */
    public final void setGroupVisible(int group, boolean visible) {
        for (MenuItemData item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    public final void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemData item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Returns false on an empty menu. Only items at this level count, not the items of their sub
     * menus.
     */
    public final boolean hasVisibleItems() {
        for (MenuItemData item : items) {
            if (item.isVisible()) return true;
        }
        return false;
    }

    @Nullable
    public final MenuItem findItem(int id) {
        for (MenuItemData item : items) {
            if (item.getItemId() == id) return item;
        }
        return null;
    }

    public final int size() {
        return items.size();
    }

    public final boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    public final boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    public final void setQwertyMode(boolean isQwerty) {
        // nothing to do
    }

    public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    public final void close() {
        // nothing to do
    }

    // endregion

    // region sub-menu

    @NonNull
    @Override
    public final SubMenu setHeaderTitle(int titleRes) {
        // Resource 0 keeps the previous title. Otherwise the string is looked up once, at call
        // time.
        if (titleRes != 0) this.headerTitle = this.context.getString(titleRes);
        return this;
    }

    @NonNull
    @Override
    public final SubMenu setHeaderTitle(@Nullable CharSequence title) {
        // A null title keeps the current header title rather than clearing it.
        if (title != null) this.headerTitle = title.toString();
        return this;
    }

    @NonNull
    @Override
    public final SubMenu setHeaderIcon(int iconRes) {
        // Loaded through Resources.getDrawable(int) at call time. Resource 0 keeps the previous
        // icon.
        if (iconRes != 0) this.headerIcon = this.context.getResources().getDrawable(iconRes);
        return this;
    }

    @NonNull
    @Override
    public final SubMenu setHeaderIcon(Drawable icon) {
        this.headerIcon = icon;
        return this;
    }

    @NonNull
    @Override
    public final SubMenu setIcon(int iconRes) {
        // Sets the icon on the item that owns this sub menu, so parentItem must be non-null.
        // Resource 0 leaves the icon unchanged.
        if (iconRes != 0) parentItem.setIcon(iconRes);
        return this;
    }

    @NonNull
    @Override
    public final SubMenu setIcon(Drawable icon) {
        // Unlike the resource overload, a null drawable is passed on and clears the owning item's
        // icon.
        this.parentItem.setIcon(icon);
        return this;
    }

    @NonNull
    public final MenuItem getItem(int index) {
        // The index follows insertion order. An out-of-range index throws
        // IndexOutOfBoundsException from the ArrayList.
        return this.items.get(index);
    }

    @Nullable
    public final MenuItem getItem() {
        // Returns the item that owns this sub menu, or null for a top-level menu.
        return this.parentItem;
    }

    @NonNull
    @Override
    public final SubMenu setHeaderView(View view) {
        // nothing to do
        return this;
    }

    @Override
    public final void clearHeader() {
    }

    @NonNull
    @Override
    public final Iterator<MenuItemData> iterator() {
        // Iterates the live list, so changing the menu during iteration may make the iterator
        // throw ConcurrentModificationException.
        return this.items.iterator();
    }

    // endregion
}
