/*
 * Provides a skeleton for FunctionalCollection types. A subclass supplies iterator() and size(),
 * and most queries and bulk changes here are built from those two plus add. forEach, mapInto, find
 * and filterInto share one traversal shape: if this object is also a RandomAccess List they loop
 * over get(j), otherwise they use the iterator. map and filter create a FunctionalArrayList and
 * fill it through mapInto and filterInto. The mutating methods need the subclass iterator to
 * support remove.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public abstract class AbstractFunctionalCollection<E> implements FunctionalCollection<E> {

	@Override
	public void forEach( @NonNull FunctionalTypes.Consumer<E> consumer ) {

		// The index loop is used only when both interfaces are present. size() is read once,
		// before the loop starts.
		if ( this instanceof RandomAccess && this instanceof List ) {
			List<E> list = (List<E>) this;
			for ( int size = size(), j = 0; j < size; j++ ) {
				consumer.accept( list.get( j ) );
			}
		} else {
			for ( E e : this ) {
				consumer.accept( e );
			}
		}
	}

	@NonNull
	public <S> FunctionalList<S> map( @NonNull FunctionalTypes.Transformer<E, S> transformer ) {
		Collection<S> res = new FunctionalArrayList<>();
		mapInto( res, transformer );
		// The cast holds because res was created as a FunctionalArrayList, which implements
		// FunctionalList.
		return ( ( FunctionalList<S> ) res );
	}

	/**
	 * Appends one transformed value per element to result, in traversal order. Anything already in
	 * result is kept.
	 */
	public <S> void mapInto( @NonNull Collection<S> result, @NonNull FunctionalTypes.Transformer<E, S> transformer ) {

		if ( this instanceof RandomAccess && this instanceof List ) {
			List<E> list = (List<E>) this;
			for ( int size = size(), j = 0; j < size; j++ ) {
				result.add( transformer.transform( list.get( j ) ) );
			}
		} else {
			for ( E e : this ) {
				result.add( transformer.transform( e ) );
			}
		}
	}

	/**
	 * A null return means either no match or a matching null element; callers cannot tell the two
	 * apart.
	 */
	@Nullable
	public E find( @NonNull FunctionalTypes.Predicate<E> predicate ) {

		if ( this instanceof RandomAccess && this instanceof List ) {
			List<E> list = (List<E>) this;
			for ( int size = size(), j = 0; j < size; j++ ) {
				E e = list.get( j );
				if ( predicate.test( e ) ) {
					return e;
				}
			}
		} else {
			for ( E e : this ) {
				if ( predicate.test( e ) ) {
					return e;
				}
			}
		}
		return null;
	}

	public void filterInto( @NonNull Collection<E> result, @NonNull FunctionalTypes.Predicate<E> predicate ) {
		if ( this instanceof RandomAccess && this instanceof List ) {
			List<E> list = (List<E>) this;
			for ( int size = size(), j = 0; j < size; j++ ) {
				E e = list.get( j );
				if ( predicate.test( e ) ) {
					result.add( e );
				}
			}
		} else {
			for ( E e : this ) {
				if ( predicate.test( e ) ) {
					result.add( e );
				}
			}
		}
	}

	@NonNull
	public FunctionalList<E> filter( @NonNull FunctionalTypes.Predicate<E> predicate ) {
		Collection<E> result = new FunctionalArrayList<>();
		filterInto( result, predicate );
		return ( ( FunctionalList<E> ) result );
	}

	/**
	 * Unsupported unless a subclass overrides it. addAll then throws on its first element, but
	 * returns false for an empty argument without calling add.
	 */
	public boolean add( E e ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns true if at least one add returned true. For example, adding [a, b] where only b is
	 * accepted still yields true.
	 */
	public boolean addAll( @NonNull Collection<? extends E> c ) {
		boolean modified = false;
		for ( E e : c ) {
			if ( add( e ) ) {
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Needs an iterator whose remove works. next must precede each remove, as Iterator requires.
	 */
	public void clear() {
		for ( Iterator<E> it = iterator(); it.hasNext(); ) {
			it.next();
			it.remove();
		}
	}

	/**
	 * A null argument matches only null elements. Any other argument is compared through its own
	 * equals.
	 */
	public boolean contains( @Nullable Object object ) {
		for ( Iterator<E> iterator = iterator(); iterator.hasNext(); ) {
			E e = iterator.next();
			if ( object == null ) {
				if ( e == null ) {
					return true;
				}
			} else if ( object.equals( e ) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty argument yields true. Each element costs one full scan of this collection.
	 */
	public boolean containsAll( @NonNull Collection<?> collection ) {
		for ( Object element : collection ) {
			if ( !contains( element ) ) {
				return false;
			}
		}
		return true;
	}

	@NonNull abstract public Iterator<E> iterator();

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Removes only the first match, through the iterator, then stops.
	 */
	public boolean remove( @Nullable Object object ) {
		for ( Iterator<E> iterator = iterator(); iterator.hasNext(); ) {
			E e = iterator.next();
			if ( object == null ) {
				if ( e == null ) {
					iterator.remove();
					return true;
				}
			} else if ( object.equals( e ) ) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Membership is decided by changes.contains, so the equality rules and the cost come from the
	 * argument collection.
	 */
	public boolean removeAll( @NonNull Collection<?> changes ) {
		boolean removed = false;
		for ( Iterator<E> iterator = iterator(); iterator.hasNext(); ) {
			if ( changes.contains( iterator.next() ) ) {
				iterator.remove();
				removed = true;
			}
		}
		return removed;
	}

	public boolean retainAll( @NonNull Collection<?> toRetain ) {
		boolean removed = false;
		for ( Iterator<E> iterator = iterator(); iterator.hasNext(); ) {
			if ( !toRetain.contains( iterator.next() ) ) {
				iterator.remove();
				removed = true;
			}
		}
		return removed;
	}

	abstract public int size();

	/**
	 * Calls next() exactly size() times, so the iterator must yield at least size() elements.
	 */
	@NonNull public Object[] toArray() {
		int s = size();
		Iterator<E> iterator = iterator();
		Object[] formatter = new Object[ s ];
		for ( int index = 0; index < s; index++ ) {
			formatter[ index ] = iterator.next();
		}
		return formatter;
	}

	@NonNull
	@SuppressWarnings( "unchecked" )
	public <T> T[] toArray( @NonNull T[] contents ) {
		// If the given array is too short, a new one with the same component type and exact size
		// is created. Otherwise it is filled in place, and the slot after the last element is set
		// to null. For example, size 2 into a length-4 array leaves [a, b, null, old].
		int size = size();
		int index = 0;
		Iterator<E> it = iterator();

		if ( size > contents.length ) {
			Class<?> ct = contents.getClass().getComponentType();
			contents = ( T[] ) Array.newInstance( ct, size );
		}
		while ( it.hasNext() ) {
			contents[ index++ ] = ( T ) it.next();
		}

		if ( index < contents.length ) {
			contents[ index ] = null; // null-terminate
		}
		return contents;
	}

	/**
	 * The hash comes from Object, which matches the identity equals inherited here.
	 */
	@Override public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Shows only the class name and size, never the elements.
	 */
	@NonNull @Override public String toString() {
		return String.format( "%s[]:(size = %s)", getClass().getName(), size() );
	}
}
