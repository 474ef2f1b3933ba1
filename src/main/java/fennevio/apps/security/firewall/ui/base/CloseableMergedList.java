/*
 * MergedList over two ClosableCollection parts; close() closes both parts, and isOpen() is true
 * while either part is open.
 */
package fennevio.apps.security.firewall.ui.base;

import java.util.Comparator;

import tiny.lib.sorm.cursor.ClosableCollection;

public final class CloseableMergedList<T> extends MergedList<T> implements ClosableCollection<T> {
    @Override
    public final void close() {
        // Each part is closed only if it is a ClosableCollection, and the merged prefix already
        // cached by MergedList is left as it is.
        if (this.first instanceof ClosableCollection) {
            ((ClosableCollection) this.first).close();
        }

        if (this.second instanceof ClosableCollection) {
            ((ClosableCollection) this.second).close();
        }
    }

    @Override
    public final boolean isOpen() {
        return ((ClosableCollection) this.first).isOpen() || ((ClosableCollection) this.second).isOpen();
    }

    public CloseableMergedList(ClosableCollection<T> first, ClosableCollection<T> second,
                               Comparator comparator) {
        super(first, second, comparator);
    }
}
