/*
 * Holds shared background executors and looper threads: a cached pool, a fixed pool of 20 threads
 * and one scheduler thread, all created when the class loads. The submit wrappers log any
 * Throwable instead of leaving it in a discarded Future. Named looper threads are kept one per
 * label and reused, while createHandler starts a new thread per call. Both hand out QueuedHandler
 * objects. The static synchronized methods share the class lock.
 */
package tiny.lib.misc.text;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;

/**
 * Manages thread pools and named handler threads.
 */

public final class ExExecutor {

    @NonNull
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();

    private static Handler scheduler;

    @NonNull
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(20);

    static {
        // post() runs its tasks on this thread, which is started here and never quit by this
        // class.
        HandlerThread schedulerThread = new HandlerThread("ExExecutor thread");
        schedulerThread.start();

        scheduler = new Handler(schedulerThread.getLooper());
    }

    public static void submitCached(@NonNull final UiRunnable task) {
        cachedPool.submit(new Runnable() {
            public void run() {
                // The Future from submit is discarded, so catching here keeps failures visible in
                // the log.
                try {
                    task.run();
                } catch (Throwable t) {
                    TinyLog.errorWithThrowable("ExExecutor.submitCached()", t);
                    TinyLog.wtf("ExExecutor.submitCached()", t, new Object[0]);
                }
            }
        });
    }

    public static void submitCached(@NonNull final Runnable task) {
        cachedPool.submit(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    TinyLog.errorWithThrowable("ExExecutor.submitCached()", t);
                    TinyLog.wtf("ExExecutor.submitCached()", t, new Object[0]);
                }
            }
        });
    }

    public static void submitFixed(@NonNull final Runnable task) {
        fixedPool.submit(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    TinyLog.errorWithThrowable("ExExecutor.submitCached()", t);
                    TinyLog.wtf("ExExecutor.submitCached()", t, new Object[0]);
                }
            }
        });
    }

    /**
     * This method is not wrapped; failures surface only through the returned Future's get().
     */
    public static <T> Future<T> submit(@NonNull Callable<T> task) {
        return cachedPool.submit(task);
    }

    public static void post(Runnable task) {
        scheduler.post(task);
    }

    @NonNull
    private static SparseArray<ExecutorService> executorsById = new SparseArray<>();

    @NonNull
    private static HashMap<String, HandlerThread> namedThreads = new HashMap<>();

    @NonNull
    private static HashMap<Handler, HandlerThread> handlerThreads = new HashMap<>();

    private static int threadCount = 0;

    private static int threadNumber = 1;

    private static synchronized String nextThreadName(@Nullable String label) {
        if (label == null) {
            label = "ExTh";
        }

        // The counter is pre-incremented from 1, so the first name ends in "-2", counting in hex;
        // a null label becomes "ExTh".
        return label + "-" + Integer.toHexString(++threadNumber);
    }

    @NonNull
    public static synchronized QueuedHandler createHandler() {
        HandlerThread handlerThread = new HandlerThread(nextThreadName((String)null), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        QueuedHandler handler = new QueuedHandler(handlerThread.getLooper());
        // The thread is tracked by its handler so quitHandler can find and stop it later.
        handlerThreads.put(handler, handlerThread);
        return handler;
    }

    public static synchronized void quitHandler(@Nullable Handler handler) {
        if (handler != null) {
            HandlerThread handlerThread = handlerThreads.remove(handler);
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread.interrupt();
            }

            // Marking the handler disposed makes it drop messages still queued, and any held
            // pending messages are discarded.
            if (handler instanceof QueuedHandler) {
                QueuedHandler queuedHandler = (QueuedHandler) handler;
                queuedHandler.disposed = true;
                queuedHandler.paused = false;
                queuedHandler.pending.clear();
            }
        }
    }

    @NonNull
    public static synchronized QueuedHandler getNamedHandler(@NonNull String label, @Nullable Handler.Callback callback) {
        return getOrCreateNamedHandler(label, callback);
    }

    @NonNull
    private static synchronized QueuedHandler getOrCreateNamedHandler(@NonNull String label, @Nullable Handler.Callback callback) {
        HandlerThread namedHandler = namedThreads.get(label);

        if (namedHandler == null) {
            namedHandler = new HandlerThread(nextThreadName(label), Process.THREAD_PRIORITY_BACKGROUND);
            namedHandler.start();
            namedThreads.put(label, namedHandler);
        } else if (!namedHandler.isAlive()) {
            try {
                namedThreads.remove(label);
            } catch (Exception e) {
                // suppress
            }

            namedHandler = new HandlerThread(nextThreadName(label), Process.THREAD_PRIORITY_BACKGROUND);
            namedHandler.start();
            namedThreads.put(label, namedHandler);
        }

        // Each call wraps the label's looper in a new QueuedHandler, so callers share the thread
        // but not pause state or pending messages. These handlers are not in handlerThreads, so
        // quitHandler only marks them disposed.
        if (callback != null) {
            return new QueuedHandler(namedHandler.getLooper(), callback);
        }

        return new QueuedHandler(namedHandler.getLooper());
    }

    @NonNull
    public static QueuedHandler createHandler(Handler.Callback callback) {
        // Uses the looper from ExFactory.getUiLooper() rather than a new thread, so nothing is
        // tracked.
        return new QueuedHandler(ExFactory.getUiLooper(), callback);
    }

    @NonNull
    public static QueuedHandler createUiHandler() {
        return new QueuedHandler(ExFactory.getUiLooper());
    }

    public static synchronized void quitNamedHandler(String label) {
        HandlerThread namedHandler = namedThreads.get(label);
        if (namedHandler != null) {
            // Handlers already returned for this label keep the stopped looper; a later
            // getNamedHandler call starts a fresh thread.
            namedThreads.remove(label);
            namedHandler.quit();
            namedHandler.interrupt();
        }
    }
}
