/*
 * Selectable content that reports its selected items and their count and is told when the
 * selection mode changes.
 */
package fennevio.apps.security.firewall.ui.base;

import java.util.Collection;

import tiny.lib.misc.menu.ActivityListener;

public interface MultiSelectable extends ActivityListener {
    Collection getSelected();

    int getSelectedCount();

    void onModeChange(ExMultiSelectFragment.SelectionMode mode);
}
