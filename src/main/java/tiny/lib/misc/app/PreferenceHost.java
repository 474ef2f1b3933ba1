/*
 * Gives access to a preference, its PreferenceManager and string resources by id.
 */
package tiny.lib.misc.app;

import android.preference.Preference;
import android.preference.PreferenceManager;

public interface PreferenceHost
{
    Preference getPreference();
    PreferenceManager getPreferenceManager();
    String getString(int resId);
}
