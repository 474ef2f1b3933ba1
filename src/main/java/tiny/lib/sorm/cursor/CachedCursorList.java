/*
 * List over a factory-made cursor that caches each row object after its first read. Keyed
 * factories cache by the row's key-column value, with a second map from list index to key; other
 * factories cache by index. refresh drops both caches under the list lock.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

import java.util.Iterator;

import tiny.lib.misc.text.SparseIntArray;
import tiny.lib.misc.text.SparseObjectArray;
import tiny.lib.misc.collections.FunctionalCollections;

class CachedCursorList<E> extends CursorList<E> implements RefreshableCollection<E> {
	public CachedCursorList(CursorFactory<E> cursorFactory) {
		super(cursorFactory);
		this.keyed = cursorFactory instanceof KeyedCursorFactory;

		if(keyed) {
			keyColumn = ((KeyedCursorFactory<E>)factory).getKeyColumn();
			keyCache = FunctionalCollections.synchronizedIntList(new SparseIntArray());
		} else {
			keyColumn = null;
			keyCache = null;
		}
	}

	@Override public Iterator<E> iterator() {
		if(keyed) {
			// Keyed iteration opens a fresh cursor, bounded by the size at this moment, and builds
			// each row directly, neither reading nor filling the caches.
			return new CursorIterator<E>(factory.newCursor(), size()) {
				@Override protected final E readRow(Cursor cursor) {
					return CachedCursorList.this.factory.newInstance(cursor);
				}
			};

		} else {
			return super.iterator();
		}
	}

	private final boolean keyed;
	private final String keyColumn;
	/**
	 * Maps key to object when keyed, else index to object; keyCache, null when unkeyed, maps index
	 * to key.
	 */
	private final SparseObjectArray<E> cache = FunctionalCollections.synchronizedList(new SparseObjectArray<E>());
	private final SparseIntArray keyCache;

	protected SparseObjectArray<E> getCache() {
		return cache;
	}

	protected boolean isKeyed() {
		return keyed;
	}

	protected final E getCached(int key) {
		if(isKeyed()) {
			return getCache().get(key);
		} else {
			return null;
		}
	}

	@Override protected E readAt(int index) {
		E obj = null;

		if(keyed) {
			int key = keyCache.get(index, 0);
			// Zero marks an index whose key is unknown, so a row whose key is 0 is rebuilt on
			// every access.
			if(key != 0)
				obj = getCache().get(key);

		} else {
			obj = getCache().get(index);
		}

		if(obj != null)
			return obj;

		obj = super.readAt(index);
		if(keyed) {
			// The cursor still sits on this row after super.readAt, so its key is read here; for
			// index 5 with key 42, 5 maps to 42 and 42 to the object.
			int key = cursor.getInt(cursor.getColumnIndexOrThrow(keyColumn));
			keyCache.put(index, key);
			getCache().put(key, obj);

		} else {
			getCache().put(index, obj);
		}

		return obj;
	}

	@Override
	public void refresh() {
		synchronized(lock) {
			getCache().clear();
			if(keyCache != null)
				keyCache.clear();
		}
	}
}
