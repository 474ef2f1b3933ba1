/*
 * Static factories returning the library's collection types behind their interfaces: entity
 * tables, cached cursor lists, id-indexed collections and filterable collections.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.sorm.PersistentDbObject;

public final class Queries {
	private Queries() {
	}

	public static <T extends PersistentDbObject> DbQueryable<T> createEntityList(Class<T> cls) {
		return new DbTable<>(cls);
	}

	public static <T> ClosableCollection<T> createCursorList(CursorFactory<T> factory) {
		// Whether the list caches by key depends on the factory implementing KeyedCursorFactory.
		return new CachedCursorList<>(factory);
	}

	public static <T> IndexedObservableCollection<T> createIdentityList(IdMapper<T> mapper) {
		return new CursorIndexedCollection<>(mapper);
	}

	/**
	 * Alias of createIdentityList.
	 */
	public static <T> IndexedObservableCollection<T> query(IdMapper<T> mapper) {
		return createIdentityList(mapper);
	}

	public static <T> FilterableCollection<T> createFilterableList(IndexedCursorSource<T> source) {
		return new IndexedCursorCollection<>(source);
	}
}
