/*
 * Looks up a ValueHolder by integer id, and the result is declared non-null.
 */
package tiny.lib.misc.app.holder;

import android.support.annotation.NonNull;

public interface PreferenceFinder
{
    @NonNull
    ValueHolder findPreferenceById(int id);
}
