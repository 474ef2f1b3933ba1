/*
 * Declares no methods, so it can serve only as a type tag.
 */
package tiny.lib.misc.menu;

@Deprecated
public interface MenuMarker {
}
