/*
 * Wraps a CursorSource as an observing, cursor-backed list and lets callers build filtered views
 * of the same source. filter creates an inner collection whose factory reuses the source's key
 * column and row mapping but gets its cursors from queryCursor with the filter text. When the
 * outer collection is keyed, the filtered view shares its item cache, so an item read through
 * either view is found in the same cache.
 */
package tiny.lib.sorm.cursor;

import android.database.Cursor;

import tiny.lib.misc.text.SparseObjectArray;

public class CursorCollection<E> extends ObservingCursorCollection<E> implements FilterableCollection<E> {
    /**
     * Held with its CursorSource type so that filter can call queryCursor on it.
     */
    private final CursorSource<E> cursorSource;

    public CursorCollection(final CursorSource<E> cursorFactory) {
        super(cursorFactory);
        cursorSource = cursorFactory;
    }

    @Override
    public ObservableCollection<E> filter(final String filter) {
        return new FilteredCursorCollection(cursorSource, filter);
    }

    /**
     * A filtered view over the outer collection's source; it always reports itself as keyed, and
     * getCache returns the cache chosen at construction.
     */
    final class FilteredCursorCollection extends ObservingCursorCollection<E> {
        private final String filterValue;
        private final SparseObjectArray<E> cachedCollection;

        FilteredCursorCollection(final CursorSource<E> source, final String filter) {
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
                    // Every new cursor, including one requested after a content change, re-runs
                    // the query with the same filter text.
                    return source.queryCursor(filter);
                }
            });
            filterValue = filter;
            // super.getCache() is used instead of getCache() because the override returns
            // cachedCollection, which is still unassigned at this point; when the outer collection
            // is keyed, its cache is shared instead.
            cachedCollection = CursorCollection.this.isKeyed() ? CursorCollection.this.getCache() : super.getCache();
        }

        @Override
        protected final SparseObjectArray<E> getCache() {
            return cachedCollection;
        }

        @Override
        protected final boolean isKeyed() {
            return true;
        }
    }
}
