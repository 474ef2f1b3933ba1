/*
 * Selection view over a source collection, held as integer keys that the source, cast to
 * IndexedCollection, assigns to items, stored in a TrackedSet. add and remove translate items to
 * keys through keyOf. Iteration returns the source iterator in all mode, maps the selected keys
 * back through itemForKey in normal mode, and in inverted mode walks the source and skips items
 * whose keys are stored as unselected. Methods that cast the source need it to implement
 * IndexedCollection, or they throw ClassCastException.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import tiny.lib.misc.collections.LookAheadIterator;

final class FilteredCollection<T> extends AbstractCollection<T> implements SelectableCollection<T> {
    @NonNull
    private final TrackedSet<Integer> filter;
    private Collection<?> source;

    public FilteredCollection(Collection<?> source) {
        this.source = source;
        // The filter shares the source so that, in all mode, it can take its size from the source.
        filter = new TrackedSet<Integer>(this.source);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public final Iterator<T> iterator() {
        if (filter.all) {
            return (Iterator<T>) source.iterator();
        }
        else {
            return new SelectedIterator(
                    !filter.inverted
                            ? new MappedIterator(filter.iterator())
                            : new FilteredIterator((Iterator<T>) source.iterator())
            );
        }
    }

    @Override
    public final void clear() {
        filter.clear();
    }

    @Override
    public final int size() {
        // The filter's count of selected keys; in all mode this is the source size.
        return filter.size();
    }

    @Override
    public final boolean contains(@Nullable Object o) {
        if (filter.isEmpty() || (o == null)) {
            return false;
        }
        // A key of 0 counts as not contained.
        int index = ((IndexedCollection) source).keyOf(o);
        return (index != 0) && filter.contains(index);
    }

    @Override
    public final boolean remove(Object o) {
        return filter.remove(((IndexedCollection) source).keyOf(o));
    }

    @Override
    public final boolean add(T e) {
        filter.add(((IndexedCollection) source).keyOf(e));
        return true;
    }

    @Override
    public final void setSelectionMode(boolean enabled) {
        filter.setSelectionMode(enabled);
    }

    @Override
    public final boolean isSelectionMode() {
        return filter.all;
    }

    @Override
    public final void setItems(Collection<?> items) {
        source = items;
        // filter.source is kept in step so a later setSelectionMode(true) counts the new items.
        filter.source = source;
    }

    final class MappedIterator extends LookAheadIterator<T> {
        Iterator<Integer> indexIterator;

        public MappedIterator(Iterator<Integer> keyIterator) {
            this.indexIterator = keyIterator;
        }

        @Nullable
        @Override
        public final T computeNext() {
            // Returns null once no selected keys remain.
            if (!indexIterator.hasNext()) {
                return null;
            }
            //noinspection unchecked
            return (T) ((IndexedCollection) source).itemForKey(indexIterator.next());
        }
    }

    final class FilteredIterator extends LookAheadIterator<T> {
        Iterator<T> iterator;

        public FilteredIterator(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Nullable
        @Override
        public final T computeNext() {
            Boolean contains;
            while (iterator.hasNext()) {
                T item = iterator.next();
                contains = filter.contains(((IndexedCollection) source).keyOf(item));
                // In inverted mode filter.contains treats untouched keys as selected, so only keys
                // stored false are skipped.
                if ((contains == null) || contains) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Plain pass-through wrapper that yields the inner iterator's items and null once it is
     * exhausted.
     */
    final class SelectedIterator extends LookAheadIterator<T> {
        Iterator<T> iterator;

        public SelectedIterator(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Override
        public final T computeNext() {
            return iterator.hasNext() ? iterator.next() : null;
        }
    }
}
