/*
 * Callbacks for the deletion, update and insertion of persisted objects.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.sorm.PersistentDbObject;

public interface DbChangeListener {
    void onDelete(PersistentDbObject obj);

    void onUpdate(PersistentDbObject obj);

    void onInsert(PersistentDbObject obj);
}
