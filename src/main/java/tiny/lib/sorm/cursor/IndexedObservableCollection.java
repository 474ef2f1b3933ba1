/*
 * A closable list that also supports key lookups.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.misc.app.IndexedCollection;

public interface IndexedObservableCollection<E> extends IndexedCollection<E>, ClosableCollection<E> {
}
