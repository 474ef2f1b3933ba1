/*
 * Cursor wrapper that swaps a null source for one shared empty cursor, so callers need no null
 * checks. The empty cursor overrides the Cursor calls it lists to report no rows and no columns or
 * do nothing, so none of them reaches the null it wraps. CursorList uses it to iterate a closed
 * list as empty.
 */
package tiny.lib.sorm.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class SafeCursor extends CursorWrapper {
	public SafeCursor(Cursor src) {
		// EMPTY_CURSOR is static and initialised when the class loads, so it is set before this
		// constructor runs despite being declared below.
		super(src != null ? src : EMPTY_CURSOR);
	}

	/**
	 * Shared by every SafeCursor built from null; close does nothing and isClosed stays false, so
	 * closing one wrapper leaves the shared cursor usable by the others.
	 */
	private static final CursorWrapper EMPTY_CURSOR = new CursorWrapper(null) {
		private final String[] columnNames = new String[0];
		private final byte[] emptyBlob = new byte[0];
		private final Bundle emptyBundle = new Bundle();

		@Override public final int getColumnIndexOrThrow(String columnName) {
			// With no columns every name is unknown, matching the Cursor contract of throwing
			// IllegalArgumentException for a missing column.
			throw new IllegalArgumentException();
		}

		@Override public final String[] getColumnNames() {
			return columnNames;
		}

		@NonNull @Override public final byte[] getBlob(int columnIndex) {
			return emptyBlob;
		}

		@NonNull @Override public final Bundle respond(Bundle extras) {
			return emptyBundle;
		}

		@Override public final void close() { }
		@Override public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) { }
		@Override public final void deactivate() { }
		@Override public final int getColumnCount() { return 0; }
		@Override public final int getColumnIndex(String columnName) { return -1; }
		@Override public final String getColumnName(int columnIndex) { return null; }
		// A count of 0 ends CursorIterator at once, and moveToPosition returning false makes a
		// forced next yield null.
		@Override public final int getCount() { return 0; }
		@Override public final double getDouble(int columnIndex) { return 0; }
		@Override public final Bundle getExtras() { return null; }
		@Override public final float getFloat(int columnIndex) { return 0; }
		@Override public final int getInt(int columnIndex) { return 0; }
		@Override public final long getLong(int columnIndex) { return 0; }
		@Override public final Uri getNotificationUri() { return null; }
		@Override public final int getPosition() { return 0; }
		@Override public final short getShort(int columnIndex) { return 0; }
		@Override public final String getString(int columnIndex) { return null; }
		@Override public final int getType(int columnIndex) { return 0; }
		@Override public final boolean getWantsAllOnMoveCalls() { return false; }
		@Override public final Cursor getWrappedCursor() { return null; }
		// Reports itself past the end and never before the start.
		@Override public final boolean isAfterLast() { return true; }
		@Override public final boolean isBeforeFirst() { return false; }
		@Override public final boolean isClosed() { return false; }
		@Override public final boolean isFirst() { return false; }
		@Override public final boolean isLast() { return false; }
		@Override public final boolean isNull(int columnIndex) { return false; }
		@Override public final boolean move(int offset) { return false; }
		@Override public final boolean moveToFirst() { return false; }
		@Override public final boolean moveToLast() { return false; }
		@Override public final boolean moveToNext() { return false; }
		@Override public final boolean moveToPosition(int position) { return false; }
		@Override public final boolean moveToPrevious() { return false; }
		@Override public final void registerContentObserver(ContentObserver observer) { }
		@Override public final void registerDataSetObserver(DataSetObserver observer) { }
		@Override public final boolean requery() { return false; }
		@Override public final void setNotificationUri(ContentResolver cr, Uri uri) { }
		@Override public final void unregisterContentObserver(ContentObserver observer) { }
		@Override public final void unregisterDataSetObserver(DataSetObserver observer) { }
	};
}
