/*
 * Cursor factory that also maps items to integer ids and back.
 */
package tiny.lib.sorm.cursor;

public interface IdMapper<E> extends CursorFactory<E> {
	int idOf(E obj);
	public E getById(int id);
}
