/*
 * Declares an empty final class with no members in the sorm package.
 */
package tiny.lib.sorm;

public final class SormConstants {
}
