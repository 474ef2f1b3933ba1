/*
 * A list that can report whether it is open and can be closed; isClosed is simply the negation of
 * isOpen.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.misc.collections.FunctionalList;

public interface ClosableCollection<E> extends FunctionalList<E> {
    boolean isOpen();

    default boolean isClosed() {
        return !isOpen();
    }

    void close();
}
