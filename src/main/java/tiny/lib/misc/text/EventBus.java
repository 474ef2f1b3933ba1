/*
 * Process-wide event bus that delivers named events to listeners, each on the handler it
 * registered with. Every registration, removal and fire is posted to the single postHandler
 * thread, so listenerMap is read and changed only there, in call order. A fire then posts one
 * callback per listener to that listener's handler. Listeners are weak keys of a per-name
 * WeakHashMap, so one no longer referenced elsewhere drops out without unregistering.
 */
package tiny.lib.misc.text;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;

/**
 * Defines an event notification mechanism for processing
 * broadcasted events in the local process.
 */

public final class EventBus implements Handler.Callback {

    /**
     * Receives the name and arguments given to fire; after the one-argument fire, args is empty.
     */
    public static interface EventListener {
        void onEvent(@NonNull String eventName, Object... args);
    }

    /**
     * INSTANCE is built on the first getInstance call, and class initialization makes that happen
     * once across threads.
     */
    static final class InstanceHolder {
        static final EventBus INSTANCE = new EventBus((byte)0x0);
    }

    /**
     * Records which handler runs one listener's callbacks; the same entry is stored under the
     * event name and every alias.
     */
    static final class ListenerEntry {
        final Handler handler;

        ListenerEntry(Handler handler) {
            this.handler = handler;
        }
    }

    /**
     * Set only while onEvent runs on the delivering thread and cleared in finally, so code inside
     * a callback can see which handler and listener it serves.
     */
    @NonNull
    ThreadLocal<Handler> currentHandler = new ThreadLocal<Handler>();

    @NonNull
    ThreadLocal<EventListener> currentListener = new ThreadLocal<EventListener>();

    /*
        All listener records are recorded by an event name.
        Each event has multiple listener objects, and each listener
        could have a different parent handler from which event
        broadcasts are posted asynchronously.  Tracking which
        handler owns this listener is achieved by making the
        value of this map an entry which points to the owning
        handler.
     */
    @NonNull
    final Map<String, Map<EventListener, ListenerEntry>> listenerMap;

    /**
     * Both this handler and defaultHandler use this class as callback, and handleMessage returns
     * true, so plain messages sent to them are consumed without effect.
     */
    @NonNull
    final Handler postHandler;

    EventBus(byte unused) {
        this();
    }

    private EventBus() {
        listenerMap = new HashMap<>();

        // Bookkeeping and default listener delivery run on two separate named threads.
        postHandler = ExExecutor.getNamedHandler("Events", this);
        defaultHandler = ExExecutor.getNamedHandler("Events_EVENTS", this);
        mainHandler = ExFactory.getUiHandler();
    }

    @NonNull
    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Nullable
    public static final String[] NO_NAMES = null;

    @Nullable
    private static final Object[] NO_ARGS = null;


    @NonNull
    private EventBus addListener(@Nullable EventListener listener, @Nullable Handler handler, String eventName,
                                                  @Nullable String... aliases) {

        if (listener == null) {
            return this;
        }

        if ((StringUtils.isEmpty(eventName)) && ((aliases == null) || (aliases.length == 0))) {
            return this;
        }

        if (handler == null) {
            handler = defaultHandler;
        }

        final ListenerEntry entry = new ListenerEntry(handler);
        final EventListener fListener = listener;
        final String fEventName = eventName;
        final String[] fAliases = aliases;

        // The map is filled later on the postHandler thread, so register returns before the
        // listener is recorded. A fire posted afterward from the same thread queues behind it and
        // sees the listener.
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<EventListener, ListenerEntry> listeners;

                if (!StringUtils.isEmpty(fEventName)) {
                    listeners = listenerMap.get(fEventName);
                    if (listeners == null) {
                        // Each name gets its own map on first use. Registering the same listener
                        // again replaces its entry, so it is called once per event.
                        listenerMap.put(fEventName, listeners = new WeakHashMap<>());
                    }
                    listeners.put(fListener, entry);
                }

                if ((fAliases != null) && (fAliases.length != 0)) {
                    for (String alias : fAliases) {
                        listeners = listenerMap.get(alias);
                        if (listeners == null) {
                            listenerMap.put(alias, listeners = new WeakHashMap<>());
                        }
                        listeners.put(fListener, entry);
                    }
                }
            }
        });

        return this;
    }

    @NonNull
    private EventBus fireEvent(final String eventName, final Object... eventArgs) {
        if (StringUtils.isEmpty(eventName)) {
            return this;
        }

        postHandler.post(new Runnable() {
            public void run() {
                if (StringUtils.isEmpty(eventName)) {
                    return;
                }

                Map<EventListener, ListenerEntry> listenerGroup;

                listenerGroup = getListeners(eventName);

                if (listenerGroup == null) {
                    return;
                }

                for (Map.Entry<EventListener, ListenerEntry> entry : listenerGroup.entrySet()) {
                    if (entry == null) {
                        continue;
                    }

                    final EventListener listener = entry.getKey();
                    final ListenerEntry holder = entry.getValue();

                    final String fName = eventName;
                    final Object[] fArgs = eventArgs;

                    if ((listener == null) || (holder == null)) {
                        return;
                    }

                    // Each callback is posted to its listener's own handler, so delivery is
                    // asynchronous, and order between different handlers is not fixed.
                    holder.handler.post(new Runnable() {
                        public void run() {
                            try {
                                currentHandler.set(holder.handler);
                                currentListener.set(listener);

                                // A null argument array calls onEvent with no arguments; otherwise
                                // the array is passed through as the varargs.
                                if (fArgs != null) {
                                    listener.onEvent(fName, fArgs);
                                } else {
                                    listener.onEvent(fName);
                                }
                            } catch (Exception e) {
                                TinyLog.errorWithMessageAndThrowable("Events", "fireEvent()", e);
                            } finally {
                                currentHandler.set(null);
                                currentListener.set(null);
                            }
                        }
                    });

                }
            }
        });

        return this;
    }

    private Map<EventListener, ListenerEntry> getListeners(String eventName) {
        return listenerMap.get(eventName);
    }

    private void removeListener(String eventName, EventListener listener) {
        Map<EventListener, ListenerEntry> map = getListeners(eventName);
        if (map == null) {
            return;
        }
        map.remove(listener);
    }

    public static void fire(String eventName, Object... eventArgs) {
        getInstance().fireEvent(eventName, eventArgs);
    }

    public static void fire(String eventName) {
        getInstance().fireEvent(eventName, NO_ARGS);
    }

    public static void register(EventListener listener, String eventName, String... aliases) {
        // The static register methods always deliver on mainHandler.
        getInstance().addListener(listener, true, eventName, aliases);
    }

    public static void register(EventListener listener, String eventName) {
        getInstance().addListener(listener, true, eventName);
    }

    @NonNull
    private final Handler defaultHandler;

    @NonNull
    private final Handler mainHandler;

    @NonNull
    public final EventBus addListener(EventListener listener, boolean mainThread, String eventName, String... aliases) {
        return addListener(listener, (mainThread) ? mainHandler : defaultHandler, eventName, aliases);
    }

    @NonNull
    private EventBus addListener(EventListener listener, boolean mainThread, String eventName) {
        // NO_NAMES is null, so only eventName is registered.
        return addListener(listener, mainThread, eventName, NO_NAMES);
    }

    public static void unregister(EventListener listener, String eventName, String... aliases) {
        getInstance().postRemove(listener, eventName, aliases);
    }

    public static void unregister(EventListener listener, String eventName) {
        getInstance().postRemove(listener, eventName, NO_NAMES);
    }

    private void postRemove(final EventListener listener, final String eventName, final String... aliases) {
        // Removal queues behind earlier work, so an event fired before unregister may still reach
        // the listener afterward.
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                removeListener(eventName, listener);
                if (aliases != null) {
                    for (String alias : aliases) {
                        removeListener(alias, listener);
                    }
                }
            }
        });
    }

    public static void unregisterAll(EventListener listener) {
        final EventBus bus = getInstance();
        final String[] names = NO_NAMES;
        final EventListener fListener = listener;

        bus.postHandler.post(new Runnable() {
            @Override
            public void run() {
                // names is always null here, so every event name in listenerMap is visited and the
                // listener is removed from each.
                if ((names != null) && (names.length > 0)) {
                    for (String name : names) {
                        bus.removeListener(name, fListener);
                    }
                } else {
                    for (String name : bus.listenerMap.keySet()) {
                        bus.removeListener(name, fListener);
                    }
                }
            }
        });
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return true;
    }
}
