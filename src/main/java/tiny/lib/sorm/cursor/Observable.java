/*
 * A minimal listener registry: add, remove, and map a callback over the registered listeners.
 */
package tiny.lib.sorm.cursor;

public interface Observable<T> {
    void addListener(T obj);

    void removeListener(T obj);

    void map(Callback<T> mapper);

    static interface Callback<T> {
        void accept(final T input);
    }
}
