/*
 * An observable collection that can produce a narrowed view from a filter string.
 */
package tiny.lib.sorm.cursor;

public interface FilterableCollection<E> extends ObservableCollection<E> {

    ObservableCollection<E> filter(String filter);
}
