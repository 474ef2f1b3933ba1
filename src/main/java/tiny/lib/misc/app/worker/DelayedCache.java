/*
 * Runs background work for item providers on a lazily created worker thread, with a second handler
 * on the UI looper. Messages with what 1 on the worker ask RetryPolicy.decideSend whether to
 * deliver an id or try again later. Delivery posts what 2 to the UI handler, where decideRetry can
 * requeue the id. A static list of weak references to every worker handler lets cancelAll and
 * flushAll reach all instances. CachedBase adds a Storage map, and the two searchable bases reduce
 * three-argument matching to the ANY mode.
 */
package tiny.lib.misc.app.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ItemProvider;
import tiny.lib.misc.app.Searchable;
import tiny.lib.misc.text.QueuedHandler;

public final class DelayedCache
{
    /**
     * Key-value store used by CachedBase, where put reports success as a boolean.
     */
    public interface Storage
    {
        boolean containsKey(Object key);

        @Nullable
        <T> T get(Object key);

        boolean put(Object key, Object value);
    }

    public final static class MapStorage implements Storage
    {
        /**
         * Guards both values and pending.
         */
        private final Object lock = new Object();
        private HashMap<Object, Object> values = new HashMap<>();
        /**
         * put drops the key from this set once a value is stored.
         */
        private Set<Object> pending = new HashSet<>();

        @Override
        public boolean containsKey(Object key)
        {
            synchronized (lock)
            {
                // Returns true for a key stored with a null value, while get returns null for that
                // key.
                return values.containsKey(key);
            }
        }

        @Override
        public boolean put(Object key, Object value)
        {
            synchronized (lock)
            {
                values.put(key, value);
                pending.remove(key);

                return true;
            }
        }

        @Nullable
        @Override
        public <T> T get(Object key)
        {
            Object result;
            synchronized (lock)
            {
                result = values.get(key);
            }
            if (result != null)
            {
                return (T) result;
            }
            return null;
        }
    }

    /**
     * The default constructor gives each instance its own MapStorage. The public store field can
     * later be replaced by another Storage.
     */
    public abstract static class CachedBase<T> extends DelayedHandlerBase<T>
    {
        public Storage store;

        public CachedBase()
        {
            this(new MapStorage());
        }

        private CachedBase(@NonNull Storage storage)
        {
            this.store = storage;
        }
    }

    public abstract static class DelayedHandlerBase<T> implements ItemProvider<T>
    {
        @NonNull
        private static List<WeakReference<QueuedHandler>> instances = new ArrayList<>();

        /**
         * Removes each live handler's pending flushTask and marks it paused. Exceptions are
         * swallowed per handler, so one failure does not stop the loop.
         */
        public static void cancelAll()
        {
            for (int index = 0; index < instances.size(); index++)
            {
                QueuedHandler ref = instances.get(index).get();
                if (ref != null)
                {
                    try
                    {
                        ref.removeCallbacks(ref.flushTask);
                        ref.paused = true;
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            }
        }

        /**
         * Flushes every live worker handler, swallowing each handler's exceptions so the loop
         * continues.
         */
        public static void flushAll()
        {
            for (int index = 0; index < instances.size(); index++)
            {
                QueuedHandler ref = instances.get(index).get();
                if (ref != null)
                {
                    try
                    {
                        ref.flush();
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            }
        }

        @Nullable
        private HandlerThread thread;
        @Nullable
        private QueuedHandler workerHandler;
        private Handler callbackHandler;
        /**
         * Delay in milliseconds used by both requeue paths, the worker one and the UI one.
         */
        long retryDelay = 300;
        /**
         * When policy is null, both callbacks consume their messages and do nothing.
         */
        public RetryPolicy policy;

        /**
         * The first call starts the worker thread.
         */
        public final void post(Runnable invoker)
        {
            getHandler().post(invoker);
        }

        @Nullable
        protected final Handler getHandler()
        {
            if (thread == null)
            {
                startThread();
            }
            return workerHandler;
        }

        protected final Handler getCallbackHandler()
        {
            // Bound to ExFactory's UI looper, with RetryMessageCallback handling its messages.
            if (callbackHandler == null)
            {
                callbackHandler = new Handler(ExFactory.getUiLooper(), new RetryMessageCallback<>(this));
            }
            return callbackHandler;
        }

        /**
         * Queues what 2 with arg1 set to the id, 200 ms later. Any send or retry handled with a
         * policy set clears all pending what-2 messages first.
         */
        public final void scheduleDelayed(int id)
        {
            getCallbackHandler().sendMessageDelayed(getCallbackHandler().obtainMessage(2, id, 0, null), 200);
        }

        private void startThread()
        {
            if (thread == null)
            {
                // The thread name joins the class name and hash code, and the thread runs at
                // background priority.
                thread = new HandlerThread(this.getClass().getName() + this.hashCode(), Process.THREAD_PRIORITY_BACKGROUND);

                // HandlerThread.getLooper blocks until the started thread has prepared its looper,
                // so the handler below gets a valid looper.
                thread.start();

                workerHandler = new QueuedHandler(thread.getLooper(), new DelayedMessageCallback<>(this));
                instances.add(new WeakReference<>(workerHandler));
            }
        }

        protected final void send(int id)
        {
            // Same as scheduleDelayed but without the delay.
            getCallbackHandler().sendMessage(getCallbackHandler().obtainMessage(2, id, 0, null));
        }

        @Override
        public int getItemCount()
        {
            // Fixed at one item.
            return 1;
        }

        @Override
        public int getItemViewType(@NonNull T item)
        {
            return 0;
        }

        /**
         * Runs on the worker looper. Returning false for other what values lets the handler's own
         * handleMessage process them.
         */
        static final class DelayedMessageCallback<T> implements Handler.Callback
        {
            private DelayedHandlerBase<T> owner;

            public DelayedMessageCallback(DelayedHandlerBase<T> owner)
            {
                this.owner = owner;
            }


            @Override
            public boolean handleMessage(@NonNull Message msg)
            {
                if (msg.what != 1)
                {
                    return false;
                }

                // Any action other than 1 or 2 drops the message. A delivered id then passes
                // through decideRetry on the UI thread.
                if (owner.policy != null)
                {
                    // 2 delivers now, 1 tries again after retryDelay
                    int action = owner.policy.decideSend(msg.arg1);
                    if (action == 2)
                    {
                        owner.send(msg.arg1);
                    }
                    else if (action == 1)
                    {
                        // A fresh copy is needed because the looper recycles the original Message
                        // after dispatch.
                        owner.getHandler().sendMessageDelayed(owner.getHandler().obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), owner.retryDelay);
                    }
                }

                return true;
            }

        }

        /**
         * Runs on the UI looper and handles what 2 from send, scheduleDelayed and its own requeue.
         */
        static final class RetryMessageCallback<T> implements Handler.Callback
        {
            private DelayedHandlerBase<T> owner;

            public RetryMessageCallback(DelayedHandlerBase<T> owner)
            {
                this.owner = owner;
            }

            @Override
            public boolean handleMessage(@NonNull Message msg)
            {
                if (msg.what != 2)
                {
                    return false;
                }

                if (owner.policy != null)
                {
                    int action = owner.policy.decideRetry(msg.arg1);

                    // Clears every pending what-2 message, whatever its id. For example, after
                    // scheduleDelayed(5) and then send(7), handling 7 removes the queued 5.
                    owner.getCallbackHandler().removeMessages(2);

                    // 1 tries again after retryDelay
                    if (action == 1)
                    {
                        owner.getCallbackHandler().removeMessages(2);
                        // Requeues the same id after retryDelay, 300 ms by default.
                        owner.getCallbackHandler().sendMessageDelayed(owner.getCallbackHandler().obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), owner.retryDelay);
                    }
                }

                return true;
            }
        }
    }

    /**
     * Cached provider that matches search items only in ANY mode, delegating to matches(item, query).
     */
    public abstract static class ValidatingBase<T> extends CachedBase<T> implements Searchable<T>
    {
        @Override
        public final boolean matches(@NonNull T item, @Nullable String query, @NonNull Searchable.SearchMode mode)
        {
            switch (mode)
            {
                case ANY:
                    return matches(item, query);
                default:
                    return false;
            }
        }

        /**
         * Reached only through the three-argument matches in ANY mode, and query may be null.
         */
        public abstract boolean matches(@NonNull T result, @Nullable String query);
    }

    /**
     * Uses the same mode rule as ValidatingBase, but has no Storage cache.
     */
    public abstract static class FilteredBase<T> extends DelayedHandlerBase<T> implements Searchable<T>
    {
        @Override
        public final boolean matches(@NonNull T item, @Nullable String query, @NonNull Searchable.SearchMode mode)
        {
            switch (mode)
            {
                case ANY:
                    return matches(item, query);
                default:
                    return false;
            }
        }

        public abstract boolean matches(@NonNull T result, @Nullable String query);
    }

    /**
     * decideSend runs on the worker thread, where 2 sends and 1 retries. decideRetry runs on the
     * UI looper, where only 1 has an effect.
     */
    public interface RetryPolicy
    {
        int decideSend(int id);

        int decideRetry(int id);
    }
}
