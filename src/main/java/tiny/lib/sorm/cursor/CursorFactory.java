package tiny.lib.sorm.cursor;

import android.database.Cursor;

/**
 * Creates cursors and the items read from them.
 * @param <E> List item class type.
 */
public interface CursorFactory<E> {
	/**
	 * Called whenever a fresh cursor is needed; newInstance reads the row the cursor is positioned
	 * on.
	 */
	Cursor newCursor();
	E newInstance(Cursor cursor);
}
