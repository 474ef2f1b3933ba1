/*
 * Single-method contract for back-press handling that returns a boolean to its caller.
 */
package fennevio.apps.security.firewall.ui.base;

public interface BackPressHandler {
    boolean onBackPressed();
}
