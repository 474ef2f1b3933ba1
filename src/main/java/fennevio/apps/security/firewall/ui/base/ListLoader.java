/*
 * AsyncTaskLoader that keeps the last delivered list and passes it on only while started; each
 * start forces a new load.
 */
package fennevio.apps.security.firewall.ui.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

public abstract class ListLoader<T> extends AsyncTaskLoader {
    List<T> items;

    public ListLoader(Context context) {
        super(context);
    }

    public void deliverResult(Object arg) {
        // The list is kept even when the loader is not started; only onReset drops it.
        items = (List<T>) arg;
        if (this.isStarted()) {
            super.deliverResult(items);
        }
    }

    @Override
    public void onCanceled(Object arg) {
        super.onCanceled((List) arg);
    }

    @Override
    public void onReset() {
        items = null;
        super.onReset();
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
