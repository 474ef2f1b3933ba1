/*
 * Contract for a host that holds a selection mode, clears the selection, and is given the
 * MultiSelectable and the selection callback.
 */
package fennevio.apps.security.firewall.ui.base;

import tiny.lib.misc.menu.ActivityListener;

public interface MultiSelectHost {
    void clearSelection();

    ExMultiSelectFragment.SelectionMode getMode();

    void setMode(ExMultiSelectFragment.SelectionMode mode);

    void setSelectable(MultiSelectable mode);

    void setSelectionCallback(ActivityListener actionCallback);

}
