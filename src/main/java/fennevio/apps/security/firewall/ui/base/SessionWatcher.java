/*
 * Session timeout check that, when run on its handler, finishes all activities unless something
 * still counts as running. BaseFragmentActivity posts it from onStop after the session length and
 * removes it in onStart. A misc stack entry that is neither paused nor destroyed counts as
 * running; failing that, an unmatched disable() or a pending purchase keeps the session alive.
 */
package fennevio.apps.security.firewall.ui.base;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ActivityState;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.ActivityStack.StackEntry;
import tiny.lib.misc.text.ExExecutor;

public final class SessionWatcher implements Runnable {
    /**
     * Counts disable calls not yet matched by enable. While it is above zero, the session never
     * times out.
     */
    private AtomicInteger refCount;
    public long lastStopTime;

    /**
     * BaseFragmentActivity posts to and removes from this same handler, so removals always reach
     * the pending check.
     */
    Handler handler;

    /**
     * Class initialization of Holder creates the single instance on the first getInstance call,
     * and it does so only once.
     */
    public static final class Holder {
        public static final SessionWatcher INSTANCE;

        static {
            INSTANCE = new SessionWatcher();
        }

        private Holder() {
        }
    }

    public static SessionWatcher getInstance() {
        return Holder.INSTANCE;
    }

    public SessionWatcher() {
        refCount = new AtomicInteger(0);
        handler = ExExecutor.createHandler((Handler.Callback) null);
    }

    public final void disable() {
        final int incrementAndGet = refCount.incrementAndGet();
        TinyLog.debugWithArgs("SessionWatcher", "disable(): refCount: %s", incrementAndGet);
    }

    /**
     * Clamped at 0 so an extra enable cannot leave the count negative and cancel out a later
     * disable.
     */
    public final void enable() {
        final int decrementAndGet = refCount.decrementAndGet();
        if (decrementAndGet < 0) {
            refCount.set(0);
        }
        TinyLog.debugWithArgs("SessionWatcher", "enable(): refCount: %s", decrementAndGet);
    }

    final boolean isAnyActivityRunning() {
        for (StackEntry stackEntry : ActivityStack.snapshot()) {
            if (stackEntry.isMisc) {
                ActivityState miscActivity = stackEntry.getMiscActivity();
                TinyLog.debugWithArgs("SessionWatcher", "Walking  %s", stackEntry);
                if (miscActivity != null && !miscActivity.isPaused() && !miscActivity.isDestroyed()) {
                    TinyLog.debugWithArg("SessionWatcher", "We are running!");
                    return true;
                }
            } else {
                // Entries not marked misc are only logged and never count as running.
                TinyLog.errorWithArgs("SessionWatcher", "Not our activity: %s", stackEntry.activityClass);
            }
        }
        if (refCount.get() > 0) {
            return true;
        }
        TinyLog.debugWithArg("SessionWatcher", "We are NOT running!");
        // The pending purchase is cleared here, so it keeps the session alive for a single check
        // only.
        if (Config.isPurchasePending()) {
            Config.clearPurchasePending();
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        if (!isAnyActivityRunning()) {
            ActivityStack.finishAll(ActivityStack.snapshot());
        }
    }
}
