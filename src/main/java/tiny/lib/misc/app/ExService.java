/*
 * Sends both start entry points to processIntent, whose return value becomes the onStartCommand
 * result; onBind returns null, so binding is not offered.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class ExService extends Service {
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        processIntent(intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return processIntent(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * intent may be null, as the start callbacks declare; the returned value is used as the start
     * mode.
     */
    public abstract int processIntent(Intent intent);
}
