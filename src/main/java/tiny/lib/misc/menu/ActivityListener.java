/*
 * Callback that receives the menu item that was clicked.
 */
package tiny.lib.misc.menu;

import android.view.MenuItem;

@Deprecated
public interface ActivityListener {
    void onClick(MenuItem item);
}
