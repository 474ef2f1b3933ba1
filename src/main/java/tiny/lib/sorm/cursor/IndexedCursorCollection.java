/*
 * A cursor collection over an IndexedCursorSource that adds id lookups in both directions, plus
 * filtered views that keep them. itemForKey checks cached rows before asking the source, and keyOf
 * always asks the source. A filtered view queries the source with its filter string, shares the
 * parent's cache when the parent is keyed, and forwards key lookups to the parent, so ids resolve
 * the same way in both.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

import tiny.lib.misc.app.IndexedCollection;
import tiny.lib.misc.text.SparseObjectArray;

public final class IndexedCursorCollection<E> extends CursorCollection<E> implements FilterableIndexedCollection<E> {
    /**
     * Held with its IdMapper type; the parent class keeps the same object only as a private
     * CursorSource.
     */
    private final IndexedCursorSource<E> source;

    public IndexedCursorCollection(final IndexedCursorSource<E> cursorFactory) {
        super(cursorFactory);
        source = cursorFactory;
    }

    @Override
    public final E itemForKey(final int index) {
        // first search in cache and if it fails, search in db
        E result = getCached(index);
        if (result != null) {
            return result;
        } else {
            return source.getById(index);
        }
    }

    @Override
    public final int keyOf(final E entity) {
        return source.idOf(entity);
    }

    @Override
    public final ObservableCollection<E> filter(final String filter) {
        // Overrides the parent's filter so that the returned view also implements
        // IndexedCollection.
        return new FilteredIndexedCollection(source, filter);
    }

    final class FilteredIndexedCollection extends ObservingCursorCollection<E> implements IndexedCollection<E> {
        private final String filterValue;
        private final SparseObjectArray<E> cachedCollection;

        FilteredIndexedCollection(final IndexedCursorSource<E> source, final String filter) {
            super(new KeyedCursorFactory<E>() {
                @Override
                public String getKeyColumn() {
                    return source.getKeyColumn();
                }

                @Override
                public E newInstance(final Cursor cursor) {
                    return source.newInstance(cursor);
                }

                @Override
                public Cursor newCursor() {
                    return source.queryCursor(filter);
                }
            });
            filterValue = filter;
            // super.getCache() skips the override, whose field is not assigned yet; when the
            // parent is keyed, its cache is shared instead.
            cachedCollection = IndexedCursorCollection.this.isKeyed() ? IndexedCursorCollection.this.getCache() : super.getCache();
        }

        @Override
        protected final SparseObjectArray<E> getCache() {
            return cachedCollection;
        }

        @Override
        public final E itemForKey(final int index) {
            // Goes through the parent, so a miss in the shared cache falls back to the source's
            // getById.
            return IndexedCursorCollection.this.itemForKey(index);
        }

        @Override
        public final int keyOf(final E entity) {
            return IndexedCursorCollection.this.keyOf(entity);
        }

        @Override
        protected final boolean isKeyed() {
            return true;
        }
    }
}
