/*
 * Extends the Collection contract with callback-based traversal, mapping, first-match search and
 * filtering. map and filter return new FunctionalLists, and find may return null.
 */
package tiny.lib.misc.collections;

import android.support.annotation.Nullable;

import java.util.Collection;

public interface FunctionalCollection<E> extends Collection<E> {

	void forEach( FunctionalTypes.Consumer<E> consumer );

	<S> FunctionalList<S> map( FunctionalTypes.Transformer<E, S> transformer );

	@Nullable E find( FunctionalTypes.Predicate<E> predicate );

	FunctionalList<E> filter( FunctionalTypes.Predicate<E> predicate );
}
