/*
 * A cursor source that can also map entities to ids and back.
 */
package tiny.lib.sorm.cursor;

public interface IndexedCursorSource<E> extends IdMapper<E>, CursorSource<E> {
}
