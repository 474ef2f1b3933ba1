/*
 * Combines key lookups with filterable, observable behaviour in one type.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.misc.app.IndexedCollection;

public interface FilterableIndexedCollection<E> extends IndexedCollection<E>, FilterableCollection<E> {
}
