package tiny.lib.misc.app2;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Context-based resources
 */

public class ContextResources
{
    /** Context */
    protected Context context;

    /**
     * Constructor
     * @param context Context
     */
    public ContextResources(@NonNull Context context) {
        // Both getters resolve ids against this context, so it decides which locale and
        // configuration are used.
        this.context = context;
    }

    /**
     * Return corresponding string resource
     * @param id Resource ID
     * @return Resource string
     */
    @NonNull
    public final String getString(int id) {
        // Returns the resource text as stored, with no format arguments applied, unlike
        // getFormatted.
        return context.getString(id);
    }

    /**
     * Return formatted corresponding string resource
     * @param id Resource ID
     * @param args Args
     * @return Resource string
     */
    @NonNull
    public final String getFormatted(int id, Object ... args) {
        // Args are passed to the context as format arguments for the resource string.
        return context.getString(id, args);
    }
}
