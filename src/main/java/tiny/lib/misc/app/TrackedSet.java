/*
 * Selection set with three modes: explicit, where selected items are stored true; all, where every
 * source item counts and nothing is stored; and inverted, where every item counts except those
 * stored false. Removing an item in all mode switches to inverted, so exclusions are recorded
 * instead of inclusions, and size counts the selected items in every mode. OrderedCounter keeps
 * each item's state in insertion order: an item gets a sequence number on its first put, and its
 * state lives in a TreeMap keyed by the item and that number. KeyIterator therefore yields
 * explicit selections in the order they were first added.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import tiny.lib.misc.collections.LookAheadIterator;

final class TrackedSet<T> extends AbstractCollection<T> implements SelectableCollection<T> {
    @NonNull
    private final OrderedCounter<T> entries = new OrderedCounter<T>();
    /**
     * Number of selected items, not the number of stored entries; in inverted mode the two differ.
     */
    private int size;
    public boolean all;
    public boolean inverted;

    /**
     * Public because FilteredCollection reassigns it directly.
     */
    public Collection<?> source;

    @Override
    public final void clear() {
        this.size = 0;
        this.entries.clear();
        this.all = false;
        this.inverted = false;
    }

    public TrackedSet(Collection<?> source) {
        this.source = source;
    }

    @Override
    public final boolean isSelectionMode() {
        return all;
    }

    @Override
    public final void setItems(Collection<?> items) {
        this.source = items;
    }

    @Override
    public final boolean contains(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (all) {
            return true;
        }
        // A size of 0 means nothing is selected in any mode, so the map lookup is skipped.
        if (this.size == 0) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Boolean result = this.entries.get((T) o);
        if (!inverted) {
            // In explicit mode only a stored true counts as selected; in inverted mode an absent
            // entry or a stored true does.
            return (result != null) && result;
        }
        return (result == null) || result;
    }

    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    @NonNull
    public final Iterator<T> iterator() {
        if (all) {
            return (Iterator<T>) source.iterator();
        }
        else {
            if (!inverted) {
                // Walks the pairs in insertion order and skips those whose current state is not
                // selected.
                return new KeyIterator(entries.sorted.keySet().iterator());
            }
            else {
                return new FilterIterator((Iterator<T>) source.iterator());
            }
        }
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean add(T item) {
        // An item that is already selected is left as it is and false is returned. In inverted
        // mode an item stored false becomes selected again; with 5 items, remove(x) from all mode
        // leaves size 4 and x stored false, and then add(x) brings size back to 5 with x stored
        // true.
        if (!contains(item)) {
            size++;
            entries.put(item, true);
            return true;
        }
        return false;
    }

    @Override
    public final boolean remove(Object o) {
        if (!contains(o)) {
            return false;
        }
        // size is decremented only once o is known to be selected.
        --size;
        // Leaving all mode: from here on entries hold exclusions; with 5 source items, removing x
        // gives size 4 with x stored false.
        if (all) {
            inverted = true;
            all = false;
            entries.clear();
        }

        // When nothing remains selected, the set resets to empty explicit mode, for example after
        // removing the only selected item.
        if (size == 0) {
            entries.clear();
            inverted = false;
            return true;
        }
        else {
            // Returns the previously stored state: true if o had been stored as selected, false if
            // it had no entry.
            return entries.put((T) o, false);
        }
    }

    @Override
    public final void setSelectionMode(boolean all) {
        // Turning all mode on again does nothing and keeps its size; any other call clears
        // entries, and setSelectionMode(false) always empties the selection.
        if (all && this.all) {
            return;
        }
        this.all = all;
        this.inverted = false;
        entries.clear();
        // In all mode every source item is counted, so source must be non-null here.
        size = all ? source.size() : 0;
    }

    final class KeyIterator extends LookAheadIterator<T> {
        private Iterator<Pair<T, Long>> keyIterator;

        public KeyIterator(Iterator<Pair<T, Long>> keyIterator) {
            this.keyIterator = keyIterator;
        }

        @Nullable
        @Override
        public final T computeNext() {
            while (keyIterator.hasNext()) {
                Pair<T, Long> item = keyIterator.next();
                if ((item != null) && contains(item.first)) {
                    return (item != null) ? item.first : null;
                }
            }
            return null;
        }
    }

    final class FilterIterator extends LookAheadIterator<T> {
        Iterator<T> iterator;

        public FilterIterator(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Nullable
        @Override
        public final T computeNext() {
            while (iterator.hasNext()) {
                T item = iterator.next();
                @SuppressWarnings("unchecked") Boolean contains
                    = TrackedSet.this.entries.get(item);
                if ((contains == null) || contains) {
                    return item;
                }
            }

            return null;
        }
    }

    static final class OrderedCounter<E> {
        @NonNull
        private final HashMap<E, Long> indexes = new HashMap();

        @NonNull
        final TreeMap<Pair<E, Long>, Boolean> sorted;

        private long counter;

        public OrderedCounter() {
            sorted = new TreeMap(this.comparator);
        }

        /**
         * Pairs with equal items compare as 0, otherwise they are ordered by sequence number;
         * lookups build a pair with the item's own number, so the TreeMap finds an entry by item
         * and sorts entries by first insertion.
         */
        private final Comparator<Pair<E, Long>> comparator = new Comparator() {
            @Override
            public final int compare(@NonNull Object obj1, @NonNull Object obj2) {
                Pair lhs = (Pair) obj1;
                Pair rhs = (Pair) obj2;
                return !lhs.first.equals(rhs.first) ?
                    ((Long) lhs.second < (Long) rhs.second ? -1 : 1)
                    : 0;
            }
        };

        // returns previous state
        public final boolean put(E item, boolean state) {
            TreeMap sorted = this.sorted;
            Long index = indexes.get(item);
            if (index == null) {
                // Numbering starts at 1 after construction or clear.
                counter += 1;
                index = counter;
                indexes.put(item, index);
            }

            Boolean prev = (Boolean) sorted.put(new Pair(item, index), state);
            // A new entry, with no previous value, is reported as false.
            return prev != null && prev;
        }

        // return state or null if does not exist
        @Nullable
        public final Boolean get(E item) {
            Long index = getIndex(item);
            if (index != null) {
                return (Boolean) sorted.get(new Pair(item, index));
            }
            return null;
        }

        private Long getIndex(E item) {
            return indexes.get(item);
        }

        public final void clear() {
            sorted.clear();
            indexes.clear();
            // The counter resets so numbering restarts after clear.
            counter = 0;
        }
    }
}
