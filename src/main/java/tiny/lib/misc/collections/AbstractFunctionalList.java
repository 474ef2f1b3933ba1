/*
 * Provides a skeleton for index-based lists. A subclass supplies get and size, and may override
 * add(int, E), set and remove(int), which throw UnsupportedOperationException here. Iteration,
 * search, equality, hashing, clear and sub-lists are all built on those index methods. The inner
 * iterators capture modCount when created and throw ConcurrentModificationException if it differs
 * on a later call; nothing here increments it, so subclasses must. SubList is a view that shifts
 * indices by an offset into its parent and tracks its own size and the parent's modCount.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

public abstract class AbstractFunctionalList<E> extends AbstractFunctionalCollection<E> implements FunctionalList<E> {
	/**
	 * Counter of structural changes, compared by the iterators and by SubList.
	 */
	protected transient int modCount;

	protected AbstractFunctionalList() {
		super();
	}

	public void add( int index, E element ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Appends by inserting at size() and always reports true. It throws unless add(int, E) is
	 * overridden.
	 */
	public boolean add( E object ) {
		add( size(), object );
		return true;
	}

	/**
	 * Inserts at consecutive positions from index, in iteration order. For example, index 1 with
	 * [x, y] on [a, b] gives [a, x, y, b].
	 */
	public boolean addAll( int index, @NonNull Collection<? extends E> collection) {
		for ( E e : collection ) {
			add( index, e );
			index++;
		}
		// Any non-empty collection counts as a modification.
		return !collection.isEmpty();
	}

	/**
	 * Goes through removeRange, which removes one element at a time through a list iterator, so
	 * remove(int) must be supported.
	 */
	public void clear() {
		removeRange( 0, size() );
	}

	/**
	 * Any List with the same size and pairwise-equal elements, in order, is equal. Sizes are
	 * checked first, so it2 cannot run out before it1.
	 */
	public boolean equals( Object object ) {

		if ( this == object ) {
			return true;
		}

		if ( object instanceof List ) {
			List<?> that = ( List<?> ) object;

			if ( that.size() != size() ) {
				return false;
			}
			Iterator<E> it1 = iterator();
			Iterator<?> it2 = that.iterator();
			while ( it1.hasNext() ) {
				E e1 = it1.next();
				Object e2 = it2.next();

				if ( e1 == null ? e2 != null : !e1.equals( e2 ) ) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@NonNull @Override public String toString() {
		return String.format( "%s[]:(size = %s)", getClass().getName(), size() );
	}

	/**
	 * Uses the java.util.List hashCode formula, so equal lists of different classes hash alike.
	 * For example, [1, 2] gives 31*(31*1+1)+2 = 994.
	 */
	public int hashCode() {
		int result = 1;
		for ( E e : this ) {
			result = 31 * result + ( e == null ? 0 : e.hashCode() );
		}
		return result;
	}

	/**
	 * Once next() has returned the match, previousIndex() is that element's index.
	 */
	public int indexOf( @Nullable Object object ) {
		ListIterator<E> it = listIterator();
		if ( object != null ) {
			while ( it.hasNext() ) {
				if ( object.equals( it.next() ) ) {
					return it.previousIndex();
				}
			}
		} else {
			while ( it.hasNext() ) {
				if ( it.next() == null ) {
					return it.previousIndex();
				}
			}
		}
		return -1;
	}

	@NonNull abstract public E get( int index );

	@NonNull public Iterator<E> iterator() {
		return new ElementIterator();
	}

	/**
	 * Walks backward from the end, so the last occurrence is met first. After previous() returns
	 * it, nextIndex() is its index.
	 */
	public int lastIndexOf( @Nullable Object object ) {
		ListIterator<E> iterator = listIterator( size() );
		if ( object != null ) {
			while ( iterator.hasPrevious() ) {
				if ( object.equals( iterator.previous() ) ) {
					return iterator.nextIndex();
				}
			}
		} else {
			while ( iterator.hasPrevious() ) {
				if ( iterator.previous() == null ) {
					return iterator.nextIndex();
				}
			}
		}
		return -1;
	}

	@NonNull
	public ListIterator<E> listIterator() {
		return listIterator( 0 );
	}

	@NonNull
	public ListIterator<E> listIterator( int location ) {
		return new IndexedListIterator( location );
	}

	public E remove( int index ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes end - start elements, beginning at start. Each removal shifts later elements left,
	 * and the iterator steps its cursor back, so the next call lands on the next survivor.
	 */
	protected void removeRange( int start, int end ) {
		Iterator iterator = listIterator( start );

		for ( int i = start; i < end; i++ ) {
			iterator.next();
			iterator.remove();
		}
	}

	public E set( int index, E object ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Requires 0 <= start <= end <= size(). The returned view reads and writes through to this
	 * list.
	 */
	@NonNull
	public List<E> subList( int start, int end ) {
		if ( start < 0 || end > size() ) {
			throw new IndexOutOfBoundsException();
		}
		if ( start > end ) {
			throw new IllegalArgumentException();
		}
		return this instanceof RandomAccess ? new SubList<>( this, start, end ) : new SubList<>( this, start, end );
	}

	/**
	 * Iterates by calling get on indices. cursor is the index of the last element passed, so the
	 * next element is at cursor + 1. lastReturned is the index remove or set acts on, and -1 when
	 * there is none.
	 */
	class ElementIterator implements Iterator<E> {

		int cursor = -1;

		int lastReturned = -1;

		int expectedModCount = modCount;

		public boolean hasNext() {
			return cursor + 1 < size();
		}

		@NonNull
		public E next() {
			if ( expectedModCount != modCount ) {
				throw new ConcurrentModificationException();
			}
			try {
				// Running past the end makes get throw; that is rethrown as
				// NoSuchElementException, as the Iterator contract requires.
				E res = get( cursor + 1 );
				lastReturned = ++cursor;
				return res;
			} catch ( IndexOutOfBoundsException e ) {
				throw new NoSuchElementException();
			}
		}

		public void remove() {
			if ( lastReturned == -1 ) {
				throw new IllegalStateException();
			}
			if ( expectedModCount != modCount ) {
				throw new ConcurrentModificationException();
			}
			try {
				// An out-of-range removal means the list shrank behind this iterator, so it is
				// reported as a concurrent modification.
				AbstractFunctionalList.this.remove( lastReturned );
			} catch ( IndexOutOfBoundsException e ) {
				throw new ConcurrentModificationException();
			}

			// Takes on the iterator's own change. After a forward next, cursor equals
			// lastReturned, so stepping it back makes the element shifted into that index come
			// next. After previous, cursor already sits below the removed index.
			expectedModCount = modCount;
			if ( cursor == lastReturned ) {
				cursor--;
			}
			lastReturned = -1;
		}
	}

	/**
	 * Starts with cursor at start - 1, so the first next() returns get(start). A start of
	 * 0..size() is accepted.
	 */
	final class IndexedListIterator extends ElementIterator implements ListIterator<E> {

		IndexedListIterator( int start ) {
			if ( start < 0 || start > size() ) {
				throw new IndexOutOfBoundsException();
			}
			cursor = start - 1;
		}

		/**
		 * Inserts before the element next() would return, then steps past the new element, so a
		 * later next() returns what it would have returned before. Clearing lastReturned makes
		 * remove throw IllegalStateException until next or previous is called again.
		 */
		public final void add( E object ) {
			if ( expectedModCount != modCount ) {
				throw new ConcurrentModificationException();
			}
			try {
				AbstractFunctionalList.this.add( cursor + 1, object );
			} catch ( IndexOutOfBoundsException e ) {
				throw new NoSuchElementException();
			}

			cursor++;
			lastReturned = -1;
			if ( modCount != expectedModCount ) {
				expectedModCount = modCount;
			}
		}

		public final boolean hasPrevious() {
			return cursor >= 0;
		}

		public final int nextIndex() {
			return cursor + 1;
		}

		/**
		 * Example: from cursor 2, previous returns get(2) and leaves cursor at 1, so a following
		 * next returns get(2) again.
		 */
		@NonNull
		public final E previous() {
			if ( expectedModCount != modCount ) {
				throw new ConcurrentModificationException();
			}
			try {
				E res = get( cursor );
				lastReturned = cursor;
				cursor--;
				return res;
			} catch ( IndexOutOfBoundsException e ) {
				throw new NoSuchElementException();
			}
		}

		public final int previousIndex() {
			return cursor;
		}

		/**
		 * Leaves cursor and expectedModCount unchanged; only the element at lastReturned is
		 * replaced.
		 */
		public final void set( E object ) {
			if ( expectedModCount != modCount ) {
				throw new ConcurrentModificationException();
			}
			try {
				AbstractFunctionalList.this.set( lastReturned, object );
			} catch ( IndexOutOfBoundsException e ) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * A view over parent indices offset through offset + size - 1. Every call first compares the
	 * saved modCount with the parent's, so a parent change made outside this view invalidates it.
	 * Changes made through the view copy the parent's count again.
	 */
	static final class SubList<E> extends AbstractFunctionalList<E> {

		final private AbstractFunctionalList<E> parent;

		private int offset;
		private int size;

		SubList( AbstractFunctionalList<E> list, int start, int end ) {
			parent = list;
			modCount = parent.modCount;
			offset = start;
			size = end - start;
		}

		public final void add( int index, E object ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index > size ) {
				throw new IndexOutOfBoundsException();
			}

			parent.add( index + offset, object );
			size++;
			modCount = parent.modCount;
		}

		public final boolean addAll( int index, @NonNull Collection<? extends E> collection ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index > size ) {
				throw new IndexOutOfBoundsException();
			}
			// With this class's addAll, result is true exactly when the collection is non-empty,
			// so size grows only in that case.
			boolean result = parent.addAll( index + offset, collection );
			if ( result ) {
				size += collection.size();
				modCount = parent.modCount;
			}
			return result;
		}

		public final boolean addAll( @NonNull Collection<? extends E> collection ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			// Appends at the end of the view, which is parent index offset + size.
			boolean result = parent.addAll( offset + size, collection );
			if ( result ) {
				size += collection.size();
				modCount = parent.modCount;
			}
			return result;
		}

		@NonNull public final E get( int index ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index >= size ) {
				throw new IndexOutOfBoundsException();
			}
			return parent.get( index + offset );
		}

		@NonNull public final Iterator<E> iterator() {
			return listIterator( 0 );
		}

		@NonNull public final ListIterator<E> listIterator( int index ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index > size ) {
				throw new IndexOutOfBoundsException();
			}
			// Example: offset 2, size 3 and index 1 start the parent iterator at parent index 3,
			// and the wrapper stops it before parent index 5.
			return new SubListIterator<>( parent.listIterator( index + offset ), this, offset, size );
		}

		public final E remove( int index ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index >= size ) {
				throw new IndexOutOfBoundsException();
			}
			E result = parent.remove( index + offset );
			size--;
			modCount = parent.modCount;
			return result;
		}

		/**
		 * start and end are relative to the view and are shifted by offset. Equal bounds do
		 * nothing, not even the modCount check.
		 */
		final protected void removeRange( int start, int end ) {
			if ( start != end ) {
				if ( modCount != parent.modCount ) {
					throw new ConcurrentModificationException();
				}
				parent.removeRange( ( offset + start ), ( offset + end ) );
				size -= ( end - start );
				modCount = parent.modCount;
			}
		}

		public final E set( int index, E object ) {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			if ( index < 0 || index >= size ) {
				throw new IndexOutOfBoundsException();
			}
			return parent.set( index + offset, object );
		}

		public final int size() {
			if ( modCount != parent.modCount ) {
				throw new ConcurrentModificationException();
			}
			return size;
		}

		/**
		 * Called by SubListIterator after it adds or removes through the parent iterator, so this
		 * view's size and modCount follow that change.
		 */
		final void adjustSize( boolean add ) {
			if ( add ) {
				size++;
			} else {
				size--;
			}
			modCount = parent.modCount;
		}

		/**
		 * Wraps a parent list iterator and keeps it within parent indices offset through limit -
		 * 1. Reported indices are shifted back by offset.
		 */
		final static class SubListIterator<E> implements ListIterator<E> {

			final private ListIterator<E> delegate;

			final private SubList parentList;

			private int limit;

			private int offset;

			SubListIterator( ListIterator<E> iterator, SubList list, int offset, int length ) {
				delegate = iterator;
				parentList = list;
				this.offset = offset;
				// limit is one past the last parent index of the window.
				limit = this.offset + length;
			}

			public final void add( @NonNull E object ) {
				delegate.add( object );
				parentList.adjustSize( true );
				// The window grows by one, because the element was inserted inside it.
				limit++;
			}

			public final boolean hasNext() {
				return delegate.nextIndex() < limit;
			}

			public final boolean hasPrevious() {
				return delegate.previousIndex() >= offset;
			}

			public final E next() {
				if ( delegate.nextIndex() >= limit ) {
					throw new NoSuchElementException();
				}
				return delegate.next();
			}

			public final int nextIndex() {
				return delegate.nextIndex() - offset;
			}

			public final E previous() {
				if ( delegate.previousIndex() < offset ) {
					throw new NoSuchElementException();
				}
				return delegate.previous();
			}

			public final int previousIndex() {
				int previous = delegate.previousIndex();
				if ( previous < offset ) {
					return -1;
				}
				return previous - offset;
			}

			/**
			 * limit drops by one, because the parent elements after the removed one shift down.
			 */
			public final void remove() {
				delegate.remove();
				parentList.adjustSize( false );
				limit--;
			}

			public final void set( E object ) {
                delegate.set( object );
			}
		}
	}

}
