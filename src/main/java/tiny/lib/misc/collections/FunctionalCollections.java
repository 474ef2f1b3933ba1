/*
 * Builds adapters. wrap turns any List into a FunctionalList and keeps the RandomAccess marker
 * when the source has it. The two synchronized factories wrap sparse arrays in subclasses whose
 * locked methods forward to the wrapped delegate while holding the wrapper's own monitor.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import tiny.lib.misc.text.SparseIntArray;
import tiny.lib.misc.text.SparseObjectArray;

public final class FunctionalCollections {
	/**
	 * The private constructor keeps this class from being instantiated.
	 */
	private FunctionalCollections() {
	}

	/**
	 * A shared wrapper around the immutable empty list. It is a raw type so it can serve any
	 * element type.
	 */
	static final FunctionalList EMPTY_LIST = wrap( Collections.emptyList() );

	@SuppressWarnings( "unchecked" )
	@NonNull
	public static <T> FunctionalList<T> wrap( List<T> list ) {
		// The two variants differ only in the RandomAccess marker; all behavior comes from
		// ListWrapper.
		return list instanceof RandomAccess ? new RandomAccessListWrapper<>( list ) : new ListWrapper<>( list );
	}

	@NonNull
	public static <E> SparseObjectArray<E> synchronizedList( SparseObjectArray<E> list ) {
		return new SynchronizedList<>( list );
	}

	@NonNull
	public static SparseIntArray synchronizedIntList( SparseIntArray list ) {
		return new SynchronizedIntList( list );
	}

	/**
	 * clear, delete, getOrDefault, put, size and valueAt run on the delegate while holding mutex.
	 */
	public static final class SynchronizedList<E> extends SparseObjectArray<E> {

		final SparseObjectArray<E> delegate;

		final Object mutex;

		public SynchronizedList( SparseObjectArray<E> delegate ) {
			this.delegate = delegate;
			// Because the lock is the wrapper itself, callers can synchronize on the wrapper to
			// group several calls with these methods.
			mutex = this;
		}

		@Override
		public final E get( int key ) {
			return super.get( key );
		}

		@Override
		public final void remove( int key ) {
			super.remove( key );
		}

		@Override
		public final void removeAt( int index ) {
			super.removeAt( index );
		}

		@Override
		public final int nearestKey( int key ) {
			return super.nearestKey( key );
		}

		@NonNull
		@Override
		public final Iterator<E> iterator() {
			return super.iterator();
		}

		@Override
		public final void clear() {
			synchronized ( mutex ) {
				delegate.clear();
			}
		}

		@Override
		public final void delete( int key ) {
			synchronized ( mutex ) {
				delegate.delete( key );
			}
		}

		@Override
		public final E getOrDefault( int key, E valueIfKeyNotFound ) {
			synchronized ( mutex ) {
				return delegate.getOrDefault( key, valueIfKeyNotFound );
			}
		}

		@Override
		public final void put( int key, E value ) {
			synchronized ( mutex ) {
				delegate.put( key, value );
			}
		}

		@Override
		public final int size() {
			synchronized ( mutex ) {
				return delegate.size();
			}
		}

		@Override
		public final E valueAt( int index ) {
			synchronized ( mutex ) {
				return delegate.valueAt( index );
			}
		}
	}

	/**
	 * Works the same way for int values: clear, get, put, size and valueAt run on the delegate
	 * under the wrapper's own monitor.
	 */
	public static final class SynchronizedIntList extends SparseIntArray {

		final SparseIntArray delegate;

		final Object mutex;

		public SynchronizedIntList( SparseIntArray delegate ) {
			this.delegate = delegate;
			mutex = this;
		}

		@Override
		public final void removeAt( int index ) {
			super.removeAt( index );
		}

		@NonNull
		@Override
		public final Iterator<Integer> iterator() {
			return super.iterator();
		}

		@Override
		public final void clear() {
			synchronized ( mutex ) {
				delegate.clear();
			}
		}

		@Override
		public final int get( int key, int valueIfKeyNotFound ) {
			synchronized ( mutex ) {
				return delegate.get( key, valueIfKeyNotFound );
			}
		}

		@Override
		public final void put( int key, int value ) {
			synchronized ( mutex ) {
				delegate.put( key, value );
			}
		}

		@Override
		public final int size() {
			synchronized ( mutex ) {
				return delegate.size();
			}
		}

		@Override
		public final int valueAt( int index ) {
			synchronized ( mutex ) {
				return delegate.valueAt( index );
			}
		}
	}
}
