/*
 * Adapts a plain List to FunctionalList by forwarding each index-based List method to the wrapped
 * list. It keeps its own reference to that list, alongside the one passed to its superclass. No
 * copy is made, so changes show through in both directions.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class ListWrapper<E> extends CollectionWrapper<E> implements Serializable, Cloneable, FunctionalList<E> {
	private List<E> list;

	/**
	 * Protected, so instances come from this package, such as FunctionalCollections.wrap, or from
	 * subclasses.
	 */
	protected ListWrapper( List<E> list ) {
		super( list);
		this.list = list;
	}

	@Override
	public void add( int i, E e ) {
		list.add( i, e);
	}

	@Override
	public boolean addAll( int i, @NonNull Collection<? extends E> collection ) {
		return list.addAll( i, collection );
	}

	@NonNull @Override public E get( int i ) {
		return list.get( i );
	}

	@Override public int indexOf( Object o ) {
		return list.indexOf( o );
	}

	@Override public int lastIndexOf( Object o ) {
		return list.lastIndexOf( o );
	}

	@NonNull @Override public ListIterator<E> listIterator() {
		return list.listIterator();
	}

	@NonNull @Override public ListIterator<E> listIterator( int i ) {
		return list.listIterator( i );
	}

	@Override public E remove( int i ) {
		return list.remove( i );
	}

	@Override public E set( int i, E e ) {
		return list.set( i, e);
	}

	/**
	 * Returns the wrapped list's own view, not a FunctionalList.
	 */
	@NonNull @Override public List<E> subList( int i, int i1 ) {
		return list.subList( i, i1 );
	}
}
