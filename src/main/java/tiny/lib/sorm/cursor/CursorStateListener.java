/*
 * Callbacks that tell a listener whether a collection's cursor can be used.
 */
package tiny.lib.sorm.cursor;

public interface CursorStateListener {
    void onAvailable();
    void onUnavailable();
}
