/*
 * A cursor-backed list that follows changes to its data: a ContentObserver registered on the
 * current cursor reacts to each change by refreshing and swapping in a new cursor from the
 * factory. Every swap moves the observer to the new cursor and records whether that cursor is
 * open. It then tells each CursorStateListener whether data is available and only afterwards
 * closes the old cursor. size reports zero while no open cursor is held, and close unregisters the
 * observer before the base class closes.
 */
package tiny.lib.sorm.cursor;

import android.database.ContentObserver;
import android.database.Cursor;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.Stopwatch;

class ObservingCursorCollection<E> extends CachedCursorList<E> implements ObservableCollection<E> {
    private final ObserverList<CursorStateListener> listeners = new ObserverList<CursorStateListener>();
    private final ChangeObserver changeObserver = new ChangeObserver();
    /**
     * True only while the current cursor is non-null and not closed; set at construction, by
     * swapCursor and by close.
     */
    private boolean open;

    public ObservingCursorCollection(final KeyedCursorFactory<E> cursorFactory) {
        super(cursorFactory);
        // A null or already closed cursor leaves the collection closed, with no observer
        // registered.
        open = cursor != null && !cursor.isClosed();
        if (open) {
            cursor.registerContentObserver(changeObserver);
        }
    }

    @Override
    public void addListener(final CursorStateListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(final CursorStateListener obj) {
        listeners.removeListener(obj);
    }

    @Override
    public void map(final Callback<CursorStateListener> mapper) {
        listeners.map(mapper);
    }

    @Override
    public int size() {
        if (!open) {
            return 0;
        }
        return super.size();
    }

    @Override
    public void close() {
        open = false;
        if (cursor != null) {
            cursor.unregisterContentObserver(changeObserver);
        }
        super.close();
    }

    final class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // The handler passed to ContentObserver decides on which thread onChange runs.
            super(ExExecutor.getNamedHandler("ExObservingCursorCollection.ChangeObserver", null));
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public final void onChange(final boolean selfChange) {
            TinyLog.debugWithArgs("ExObservingCursorCollection.ChangeObserver", "onChange(): self: %s", selfChange);
            Stopwatch.start();
            // refresh runs before the new cursor is requested; the swap then notifies listeners.
            refresh();
            swapCursor(factory.newCursor());
            Stopwatch.logElapsed("ExObservingCursorCollection.ChangeObserver: onChange()");
        }
    }

    /**
     * Synchronized so that concurrent swaps run one at a time and the cursor and open fields
     * change together.
     */
    protected final synchronized void swapCursor(final Cursor newCursor) {
        TinyLog.debugWithArgs("ExObservingCursorCollection", "swapCursor(): new: %s", newCursor);
        open = newCursor != null && !newCursor.isClosed();
        final Cursor oldCursor = cursor;
        if (oldCursor != null) {
            oldCursor.unregisterContentObserver(changeObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(changeObserver);
        }
        // wait for any thread holding the lock
        synchronized (lock) {
        }
        final Runnable codeToRun = new Runnable() {
            @Override
            public void run() {
                listeners.map(new Callback<CursorStateListener>() {
                    @Override
                    public void accept(final CursorStateListener listener) {
                        // open is read when the runnable runs, so a posted run reports the state
                        // at that moment, not at swap time.
                        if (open){
                            listener.onAvailable();
                        } else {
                            listener.onUnavailable();
                        }
                    }
                });
                // The old cursor is closed only after every listener has been told, inside the
                // same runnable.
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        };
        if (ExFactory.isUiThread()){
            codeToRun.run();
        } else {
            ExFactory.post(codeToRun);
        }
    }
}
