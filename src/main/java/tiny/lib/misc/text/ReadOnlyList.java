/*
 * Base for lists whose contents a subclass supplies through get and computeSize. Every mutating
 * method, in the list itself and in its iterators, throws a RuntimeException. Iteration walks
 * indexes through get and size, and turns an out-of-range get into NoSuchElementException, as the
 * Iterator contract expects. While cacheDepth is above zero, size reports cachedSize instead of
 * calling computeSize.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

@SuppressWarnings({"unused", "rawtypes"})
public abstract class ReadOnlyList<E> extends AbstractList<E> implements List<E>, RandomAccess
{
    // -1 marks that no size is cached; this field is read only while cacheDepth is positive.
    private int cachedSize = -1;
    private int cacheDepth = 0;

    protected ReadOnlyList() {super();}

    // Two-way iterator starting at a given position. index is the slot next() will return, so
    // previousIndex is one less.
    final class ReadOnlyListIterator extends ReadOnlyIterator implements ListIterator<E> {

        ReadOnlyListIterator(final int index)
        {
            super();

            this.index = index;
        }

        @Override public final boolean hasPrevious()
        {
            return index != 0;
        }

        /**
         * The new position is stored only after get succeeds, so a failed call leaves the iterator
         * where it was. At index 0, get(-1) throws and index stays 0.
         */
        @Override public final @NonNull E previous()
        {
            try
            {
                final int i = index - 1;
                final E previous = get(i);
                index = i;
                return previous;
            } catch (IndexOutOfBoundsException e)
            {
                throw new NoSuchElementException();
            }
        }

        @Override public final int nextIndex()
        {
            return index;
        }

        @Override public final int previousIndex()
        {
            return index - 1;
        }

        @Override public final void set(final E object)
        {
            throw new RuntimeException("Read only list.");
        }

        @Override public final void add(final E object)
        {
            throw new RuntimeException("Read only list.");
        }

    }

    // Forward iterator; index starts at 0 and the list iterator extends it with backward moves.
    class ReadOnlyIterator implements Iterator<E>
    {
        int index;

        private ReadOnlyIterator()
        {
            super();

            index = 0;
        }

        @Override public boolean hasNext()
        {
            // Compares with the current size by inequality, so iteration ends exactly when index
            // reaches size().
            return index != size();
        }

        @Override public @NonNull E next()
        {
            try
            {
                // The post-increment runs before get, so index advances even when get throws.
                return get(index++);
            } catch (IndexOutOfBoundsException e)
            {
                throw new NoSuchElementException();
            }
        }

        @Override public void remove()
        {
            throw new RuntimeException("Read only list.");
        }
    }

    // Membership is answered through indexOf, which subclasses such as ListWrapper may override.
    @Override public boolean contains(final Object object)
    {
        return indexOf(object) >= 0;
    }

    @Override public @NonNull Iterator<E> iterator()
    {
        return new ReadOnlyIterator();
    }

    @Override public @NonNull ListIterator<E> listIterator()
    {
        return new ReadOnlyListIterator(0);
    }

    @Override public @NonNull ListIterator<E> listIterator(final int location)
    {
        return new ReadOnlyListIterator(location);
    }

    @Override public void add(final int location, final E object)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean add(final E object)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public void clear()
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean addAll(final int location, final Collection<? extends E> collection)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public @NonNull E remove(final int location)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override protected void removeRange(final int fromIndex, final int toIndex)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public @NonNull E set(final int location, final E object)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean addAll(final Collection<? extends E> collection)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean remove(final Object object)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean removeAll(final Collection<?> collection)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public boolean retainAll(final Collection<?> collection)
    {
        throw new RuntimeException("Read only list.");
    }

    @Override public final int size()
    {
        if (cacheDepth > 0)
        {
            return cachedSize;
        } else
        {
            return computeSize();
        }
    }

    // Subclasses override this to report their element count; by default the list is empty.
    protected int computeSize()
    {
        return 0;
    }

}
