/*
 * Keeps listeners by weak reference and calls a caller-supplied Invoker on each. Adds and removes
 * run under lock and compare by identity, and cleared references are pruned whenever the list is
 * searched or snapshotted. dispatchAll copies live listeners under lock, then invokes them outside
 * it, either inline or in one task posted to the constructor's handler.
 */
package tiny.lib.misc.text;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import tiny.lib.log.TinyLog;

/**
 * Maintains a list of listeners and can dispatch callbacks on a custom interface using an invoker.
 */
public final class ListenerList<TListener> {

    public static interface Invoker<TListener> {

        /**
         * Implement this interface to invoke your callback logic on every listener.
         */
        void invoke(TListener listener);
    }

    /**
     * Guards listeners; it is public, so outside code can synchronize on it too.
     */
    @NonNull
    public final Object lock = new Object();

    @Nullable
    protected final Handler handler;

    @Nullable
    private final Invoker<TListener> invoker;

    /**
     * Weak references let listeners be collected without remove; a collected entry reads as null
     * and is pruned later.
     */
    private LinkedList<WeakReference<TListener>> listeners;

    /**
     * Construct a dispatcher that will execute synchronously.
     */
    public ListenerList() {
        this(null);
    }

    /**
     * Construct a dispatcher providing a handler.
     */
    public ListenerList(@Nullable Handler handler) {
        this.handler = handler;
        this.invoker = null;
        this.listeners = new LinkedList<>();
    }

    /**
     * Must be in synchronized context.
     */
    @Nullable
    private Iterator<WeakReference<TListener>> findIterator(TListener listener) {
        // Returns the iterator just past the match so the caller can delete it with it.remove();
        // cleared entries passed on the way are removed.
        Iterator<WeakReference<TListener>> it = listeners.iterator();
        while (it.hasNext()) {
            TListener item = it.next().get();
            if (item == listener) {
                return it;
            } else if (item == null) {
                it.remove();
            }
        }

        return null;
    }

    /**
     * Add a listener to the internal list of listeners.
     */
    public final boolean add(@Nullable TListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (lock) {
            // A listener already present, by identity, is not added again, and false is returned.
            if (findIterator(listener) == null) {
                listeners.add(new WeakReference<>(listener));
                return true;
            }
        }

        return false;
    }

    /**
     * Remove a listener from the internal list of listeners.
     */
    public final boolean remove(@Nullable TListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (lock) {
            Iterator<WeakReference<TListener>> it = findIterator(listener);
            if (it != null) {
                it.remove();
                return true;
            }
        }

        return false;
    }

    private boolean dispatch(@Nullable final ArrayList<TListener> listeners, @NonNull final Invoker<TListener> invoker, @Nullable final Handler handler) {
        if ((listeners == null) || (listeners.size() < 1)) {
            return false;
        }

        if (handler == null) {
            for (int i = 0, size = listeners.size(); i < size; i++) {
                try {
                    // Each call is guarded so one failing listener does not stop the rest.
                    invoker.invoke(listeners.get(i));
                } catch (Exception e) {
                    TinyLog.errorWithThrowable("EventInvoker: invoke inline", e);
                }
            }
        } else {
            // With a handler, all listeners run in one posted task, and true is returned before
            // they run.
            handler.post(new Runnable() {
                public void run() {
                    for (int i = 0, size = listeners.size(); i < size; i++) {
                        try {
                            invoker.invoke(listeners.get(i));
                        } catch (Exception e) {
                            TinyLog.errorWithThrowable("EventInvoker: invoke runnable", e);
                        }
                    }
                }
            });
        }

        return true;
    }

    public final boolean dispatchAll(@NonNull final Invoker<TListener> invoker) {
        ArrayList<TListener> listeners;

        synchronized (lock) {
            // The snapshot is taken under lock and dispatched after release, so listeners may add
            // or remove during dispatch. If every reference was cleared, the snapshot is empty and
            // dispatch returns false.
            int size = this.listeners.size();
            if (size == 0) {
                listeners = null;
            } else {
                listeners = new ArrayList<>(size);
                for (Iterator<WeakReference<TListener>> it = this.listeners.iterator(); it.hasNext(); ) {
                    TListener item = it.next().get();
                    if (item == null) {
                        it.remove();
                    } else {
                        listeners.add(item);
                    }
                }
            }
        }

        return dispatch(listeners, invoker, handler);
    }
}
