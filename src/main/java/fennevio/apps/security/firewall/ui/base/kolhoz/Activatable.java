/*
 * Contract for fragments that expose their native loader manager and an activation state.
 */
package fennevio.apps.security.firewall.ui.base.kolhoz;

import android.support.v4.app.LoaderManager;

public interface Activatable {

    public LoaderManager getLoaderManagerNative();

    public boolean isActivated();

    public void onActivated();

    public void onDeactivated();
}
