/*
 * A refreshable collection that CursorStateListener objects can observe.
 */
package tiny.lib.sorm.cursor;

public interface ObservableCollection<E> extends RefreshableCollection<E>, Observable<CursorStateListener> {
}
