/*
 * A keyed cursor factory that can also run a query restricted by a filter string.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

public interface CursorSource<E> extends KeyedCursorFactory<E> {
    Cursor queryCursor(String filter);
}
