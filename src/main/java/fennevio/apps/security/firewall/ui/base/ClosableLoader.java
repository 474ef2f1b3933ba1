/*
 * AsyncTaskLoader for ClosableCollection results that owns the data it delivers. It closes results
 * that arrive after a reset, the results of canceled loads, the previous result once a new one
 * replaces it, and the held result on reset.
 */
package fennevio.apps.security.firewall.ui.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import tiny.lib.sorm.cursor.ClosableCollection;

public abstract class ClosableLoader<T extends ClosableCollection<?>> extends AsyncTaskLoader {
    T data;

    public ClosableLoader(Context context) {
        super(context);
    }

    public void deliverResult(Object obj) {
        T newData = (T) obj;
        if (isReset()) {
            if (newData != null) {
                newData.close();
            }

        } else {
            T oldData = data;
            data = newData;
            if (isStarted()) {
                super.deliverResult(newData);
            }

            // The identity check keeps the same object open when it is delivered again while data
            // still holds it.
            if (oldData != null && oldData != newData) {
                oldData.close();
            }
        }
    }

    @Override
    public void onCanceled(Object arg) {
        final ClosableCollection closeable = (T) arg;
        if (closeable != null) {
            closeable.close();
        }

        super.onCanceled((T) closeable);
    }

    @Override
    public void onReset() {
        if (data != null) data.close();
        data = null;
        super.onReset();
    }

    @Override
    public void onStartLoading() {
        // No cached result is reused; every start runs a new load.
        forceLoad();
    }
}
