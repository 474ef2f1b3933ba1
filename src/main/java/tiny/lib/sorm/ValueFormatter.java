/*
 * Declares one method that turns any value into a String.
 */
package tiny.lib.sorm;

public interface ValueFormatter {
  public String format(Object value);
}
