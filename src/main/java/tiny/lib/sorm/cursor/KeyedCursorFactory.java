/*
 * Cursor factory naming the integer column that keys CachedCursorList's row cache.
 */
package tiny.lib.sorm.cursor;

public interface KeyedCursorFactory<E> extends CursorFactory<E> {
	String getKeyColumn();
}
