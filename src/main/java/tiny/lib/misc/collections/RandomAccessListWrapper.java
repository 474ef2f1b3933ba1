/*
 * Adds only the RandomAccess marker to ListWrapper, for lists with fast index access.
 */
package tiny.lib.misc.collections;

import java.util.List;
import java.util.RandomAccess;

final class RandomAccessListWrapper<E> extends ListWrapper<E> implements RandomAccess {
	protected RandomAccessListWrapper( List<E> list ) {
		super( list );
	}
}
