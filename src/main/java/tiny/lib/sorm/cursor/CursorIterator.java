/*
 * Walks a cursor by absolute position and hands each row to readRow; with a row count it stops
 * after that many rows, otherwise it checks the live cursor each time. Moves and reads are
 * synchronized on the cursor.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

import java.util.Iterator;

public abstract class CursorIterator<E> implements Iterator<E> {
	public CursorIterator(Cursor cursor) {
		this.cursor = cursor;
	}

	public CursorIterator(Cursor cursor, int rowCount) {
		this.cursor = cursor;
		this.limit = rowCount;
	}

	private int position = -1;
	private int limit = -1;
	private final Cursor cursor;

	@Override public boolean hasNext() {
		synchronized(cursor) {
			if(limit >= 0) {
				// position starts at -1, so a limit of 3 yields rows 0, 1 and 2.
				return (limit > position + 1);

			} else {
				return (!cursor.isClosed() && cursor.getCount() > position + 1);
			}
		}
	}

	@Override public E next() {
		synchronized(cursor) {
			position++;
			if(cursor.moveToPosition(position)) {
				return readRow(cursor);
			}
			return null;
		}
	}

	@Override public void remove() {
		throw new NoSuchMethodError("SelfCloseCursorIterator doesn't have remove!");
	}

	public void close() {
		if(!cursor.isClosed()) {
			cursor.close();
		}
	}

	protected abstract E readRow(Cursor cursor);
}
