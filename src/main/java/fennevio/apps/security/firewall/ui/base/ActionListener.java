/*
 * Callback for host actions; a false result from onAction stops
 * BaseFragmentActivity.dispatchAction at that listener.
 */
package fennevio.apps.security.firewall.ui.base;

public interface ActionListener {

    enum Action2 {
        Save,
        Validate,
        isUnchanged,
        Cancel
    }

    boolean onAction(Action2 action2, Object result);

}
