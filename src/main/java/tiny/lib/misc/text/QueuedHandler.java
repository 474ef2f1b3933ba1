package tiny.lib.misc.text;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A handler that can pause message handling until it is explicitly flushed.
 */

public final class QueuedHandler extends Handler {

    @NonNull
    Queue<Message> pending = new ConcurrentLinkedQueue<Message>();

    // While set, incoming messages are held until flush()
    public volatile boolean paused;

    boolean disposed;

    public QueuedHandler() {
        super();
    }

    public QueuedHandler(@NonNull Looper looper) {
        super(looper);
    }

    public QueuedHandler(@NonNull Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @NonNull
    public Runnable flushTask = new Runnable() {
        public void run() {
            flush();
        }
    };

    @Override
    public final void dispatchMessage(@NonNull Message msg) {
        // After quitHandler, every message is dropped, including flushTask.
        if (disposed) {
            return;
        }

        // flushTask always passes so that a paused handler can be resumed. Held messages are
        // copied, because the original Message is recycled once dispatch returns.
        if ((msg.getCallback() != flushTask) && paused) {
            pending.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }

    /**
     * Stops pausing and re-sends the held messages at the front of the queue.
     */
    public final void flush() {
        removeCallbacks(flushTask);

        paused = false;

        // Each resend goes ahead of the previous one, so held messages run in reverse arrival
        // order and before anything already queued.
        while (!pending.isEmpty()) {
            sendMessageAtFrontOfQueue(pending.poll());
        }
    }

}
