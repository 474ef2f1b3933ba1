/*
 * Contract for registering and removing the ActionListener objects that a host asks in turn;
 * BaseFragmentActivity implements it.
 */
package fennevio.apps.security.firewall.ui.base;

public interface ActionHost {

    void addListener(ActionListener actionListener);

    void removeListener(ActionListener actionListener);

}
