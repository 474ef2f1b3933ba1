/*
 * A closable collection that can also be told to reload its contents.
 */
package tiny.lib.sorm.cursor;

public interface RefreshableCollection<E> extends ClosableCollection<E> {
    void refresh();
}
