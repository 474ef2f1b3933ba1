package tiny.lib.misc.app2;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Application resources
 */

public class AppResources
{
    /** Application context */
    public static Context context;

    /**
     * Return formatted application resource string
     * @param id Resource ID
     * @param args Args
     * @return Resource string
     */
    @NonNull
    public static String getString(int id, Object ... args) {
        // The context field starts out null, so it must be assigned before the first call or this
        // throws NullPointerException.
        return context.getString(id, args);
    }
}
