/*
 * An ArrayList that also offers the functional operations. forEach, map, find and filter are
 * forwarded to a FunctionalList wrapper built around this same list.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class FunctionalArrayList<E> extends ArrayList<E> implements FunctionalList<E> {
	/**
	 * wrap(this) yields a RandomAccessListWrapper, since ArrayList implements RandomAccess.
	 */
	@NonNull
	private FunctionalCollection<E> delegate = FunctionalCollections.wrap( this );

	@Override
	public final int hashCode() {
		// The hash comes from the list contents, matching the inherited content equals.
		return super.hashCode();
	}

	/**
	 * Replaces ArrayList's element listing with the class name and size only.
	 */
	@NonNull @Override public final String toString() {
		return String.format( "%s[]:(size = %s)", getClass().getName(), size() );
	}

	@Override public final void forEach( @NonNull FunctionalTypes.Consumer<E> consumer ) {
		delegate.forEach( consumer );
	}

	@Override public final <S> FunctionalList<S> map( @NonNull FunctionalTypes.Transformer<E, S> transformer ) {
		return delegate.map( transformer );
	}

	@Override public final E find( @NonNull FunctionalTypes.Predicate<E> predicate ) {
		return delegate.find( predicate );
	}

	@Override public final FunctionalList<E> filter( @NonNull FunctionalTypes.Predicate<E> predicate ) {
		return delegate.filter( predicate );
	}
}
