/*
 * Defines the callback types the functional collections use: a test, a conversion with a non-null
 * result, and a consumer.
 */
package tiny.lib.misc.collections;

import android.support.annotation.NonNull;

public final class FunctionalTypes {

	public interface Predicate<E> {
		boolean test( E element );
	}

	public interface Transformer<S, M> {
		@NonNull
		M transform( S input );
	}

	public interface Consumer<T> {
		void accept( T data );
	}

}
