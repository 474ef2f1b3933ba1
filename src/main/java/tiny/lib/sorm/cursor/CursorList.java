/*
 * Read-only List view over one cursor from a CursorFactory, turning each row into an item on
 * demand. get and the iterator's next move the cursor under lock, so their positions do not
 * interleave; once closed, the cursor is null, size is 0 and get returns null.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import tiny.lib.misc.collections.AbstractFunctionalCollection;

/**
 * The basis cursor-based list.
 * @hide
 */
public class CursorList<E> extends AbstractFunctionalCollection<E> implements ClosableCollection<E> {
	CursorFactory<E> factory;
	Cursor cursor;
	/**
	 * Guards the shared cursor's position and its replacement by null on close.
	 */
	final Object lock = new Object();

	private Cursor openCursor() {
		synchronized(lock) {
			return factory.newCursor();
		}
	}

	public CursorList(CursorFactory<E> cursorFactory) {
		this.factory = cursorFactory;
		// The cursor is opened at once, so the factory's query runs when the list is built.
		this.cursor = openCursor();
	}

	@Override
	public void close() {
		synchronized(lock) {
			if(this.cursor != null)
				this.cursor.close();
			// Nulling the field makes a second close a no-op and lets isClosed and size treat the
			// list as empty.
			this.cursor = null;
		}
	}

	@Override
	public boolean isOpen() {
		return !isClosed();
	}

	@Override
	public final boolean isClosed() {
		return this.cursor == null || this.cursor.isClosed();
	}

	/**
	 * Reads the row at index, or null past the end; get() moves the cursor to index under the lock
	 * first, and overrides rely on that.
	 */
	protected E readAt(int index) {
		return this.cursor.moveToPosition(index) ? this.factory.newInstance(this.cursor) : null;
	}

	@Override
	public Iterator<E> iterator() {
		// A closed list iterates as empty, as size() reports 0.
		return new CursorIterator<E>(this.cursor != null ? this.cursor : new SafeCursor(null)) {
			// Moves and reads under the list's lock too, so get() cannot move the cursor in between.
			@Override public E next() {
				synchronized(CursorList.this.lock) {
					return super.next();
				}
			}
			@Override protected final E readRow(Cursor cursor) {
				return CursorList.this.factory.newInstance(CursorList.this.cursor);
			}
		};
	}

	@Override
	public int size() {
		synchronized(this.lock) {
			return this.cursor != null && !this.cursor.isClosed() ? this.cursor.getCount() : 0;
		}
	}

	@Override
	public void add(int location, E object) {
		// Insertion is not supported; adding throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final E get(int location) {
		synchronized(this.lock) {
			// Fails for a closed list or an index outside the rows, such as index 10 of 10, giving
			// null instead of an exception.
			boolean success = this.cursor != null && !this.cursor.isClosed() && this.cursor.moveToPosition(location);
			if(success)
				return this.readAt(location);
		}
		return null;
	}

	@Override
	public int indexOf(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override public String toString() {
		return String.format("%s[%x]:(size = %s, cursor: %s)",
				this.getClass().getName(), 0, size(), this.cursor);
	}

	@Override
	public int lastIndexOf(Object o) {
		return 0;
	}

	@Override
	public ListIterator<E> listIterator() {
		return null;
	}

	@Override
	public ListIterator<E> listIterator(int i) {
		return null;
	}

	@Override
	public E remove(int i) {
		return null;
	}

	@Override
	public E set(int i, E t1) {
		return null;
	}

	@Override
	public List<E> subList(int i, int i1) {
		return null;
	}
}
