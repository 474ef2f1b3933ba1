/*
 * A cursor-backed list that maps an integer key to an item and back, answering lookups from cached
 * rows first and otherwise through the factory, which must also implement IdMapper.
 */
package tiny.lib.sorm.cursor;

public final class CursorIndexedCollection<E> extends CachedCursorList<E> implements IndexedObservableCollection<E> {

    public CursorIndexedCollection(final CursorFactory<E> cursorFactory) {
        super(cursorFactory);
    }

    @Override
    public final E itemForKey(final int index) {
        // first search in cache and if it fails, search in db
        E result = getCached(index);
        if (result != null) {
            return result;
        } else {
            // The factory is cast on every cache miss, so a factory that is not an IdMapper fails
            // here with a ClassCastException.
            return ((IdMapper<E>) factory).getById(index);
        }
    }

    @Override
    public final int keyOf(final E entity) {
        // The key always comes from the IdMapper and never from the cache.
        return ((IdMapper<E>) factory).idOf(entity);
    }
}
