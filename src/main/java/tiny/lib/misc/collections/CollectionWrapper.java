package tiny.lib.misc.collections;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Exposes a Collection as a FunctionalCollection by forwarding the Collection methods to the
 * stored reference; no copy is made.
 */
public class CollectionWrapper<E> extends AbstractFunctionalCollection<E> {
	private final Collection<E> collection;

	public CollectionWrapper( Collection<E> collection ) {
		this.collection = collection;
	}

	@Override public boolean add( E e ) {
		return collection.add( e );
	}

	@Override public boolean addAll( @NonNull Collection<? extends E> c ) {
		return collection.addAll( c );
	}

	@Override public void clear() {
		collection.clear();
	}

	@Override public boolean contains( @Nullable Object object ) {
		return collection.contains( object );
	}

	@Override public boolean containsAll( @NonNull Collection<?> c ) {
		return collection.containsAll( c );
	}

	@NonNull @Override public Iterator<E> iterator() {
		return collection.iterator();
	}

	@Override public boolean isEmpty() {
		return collection.isEmpty();
	}

	@Override public boolean remove( @Nullable Object object ) {
		return collection.remove( object );
	}

	@Override public boolean removeAll( @NonNull Collection<?> c ) {
		return collection.removeAll( c );
	}

	@Override public boolean retainAll( @NonNull Collection<?> c ) {
		return collection.retainAll( c );
	}

	@Override public int size() {
		return collection.size();
	}

	@NonNull @Override public Object[] toArray() {
		return collection.toArray();
	}

	@Override public <T> T[] toArray( @NonNull T[] contents ) {
		return collection.toArray( contents );
	}

	@Override public boolean equals( Object o ) {
		return o == this || collection.equals( o instanceof CollectionWrapper ? ( (CollectionWrapper<?>) o ).collection : o );
	}

	@Override public int hashCode() {
		return collection.hashCode();
	}
}
