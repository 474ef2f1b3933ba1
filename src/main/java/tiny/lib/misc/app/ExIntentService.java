/*
 * Runs each start intent one at a time on a private HandlerThread, with configurable start result
 * and error handling. onCreate starts the thread and binds a ServiceHandler to its looper. Each
 * start command is wrapped in a Message carrying the intent and startId and queued. The handler
 * calls onHandleIntent and then stopSelf(startId), so the service stops once the most recent start
 * has been handled. onDestroy quits the looper, which ends the worker thread.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tiny.lib.log.TinyLog;

public abstract class ExIntentService extends Service {
    /**
     * Set in onCreate; onStart and onDestroy depend on onCreate having run first.
     */
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String name;
    /**
     * Result of onStartCommand unless redeliverIntent is set; defaults to START_NOT_STICKY.
     */
    protected int returnFlags;
    /**
     * Defaults to true, so a failing intent is rethrown on the worker thread.
     */
    protected boolean rethrowErrors;
    protected boolean redeliverIntent;

    public ExIntentService(String name) {
        super();

        this.name = name;
        this.returnFlags = START_NOT_STICKY;
        this.rethrowErrors = true;
        this.redeliverIntent = false;
    }

    public ExIntentService() {
        super();

        // Defaults to the subclass's simple name, which is used in the thread name and in error
        // messages.
        this.name = this.getClass().getSimpleName();
        this.returnFlags = START_NOT_STICKY;
        this.rethrowErrors = true;
        this.redeliverIntent = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("ExIntentService[" + name + "]");
        thread.start();

        // getLooper waits until the new thread has prepared its looper, so the handler is bound
        // before onCreate returns.
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        // arg1 carries the startId so the handler can stop the service with that exact id.
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // redeliverIntent takes priority over returnFlags.
        return redeliverIntent ? START_REDELIVER_INTENT : returnFlags;
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);

    final class ServiceHandler extends Handler {
        public ServiceHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            try {
                onHandleIntent((Intent) msg.obj);
                // stopSelf with an id stops only if it is the latest start, so intents still
                // queued keep the service running.
                stopSelf(msg.arg1);
            }
            catch (Throwable t) {
                String errMsg = "Uncaught exception in " + name + "!";
                // With rethrowErrors true the error is wrapped and thrown on the worker thread;
                // with false it is only logged.
                if (rethrowErrors) {
                    throw new RuntimeException(errMsg, t);
                }
                else {
                    // The logged path still stops with the start id, so a failed intent does not
                    // keep the service alive.
                    TinyLog.errorWithMessageAndThrowable(name, errMsg, t);
                    stopSelf(msg.arg1);
                }
            }
        }
    }
}
