/*
 * Defers loader startup in a list fragment until it is activated and attached, and tears the
 * loaders down again on stop or deactivation. When usingActivation returns true, getLoaderManager
 * hands out the nested LoaderManagerWrapper. The wrapper records every init or restart request by
 * id and forwards it to the fragment's native manager only while the fragment reports itself
 * activated. callActivate replays the recorded requests, or sets a pending flag that onAttach and
 * onResume act on later. The other fragment classes in this package reuse the same wrapper and
 * LoaderInfo types.
 */
package fennevio.apps.security.firewall.ui.base.kolhoz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import fennevio.apps.security.firewall.ui.base.BaseListFragment;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.log.TinyLog;

public class KolhozListFragment extends BaseListFragment implements Activatable {

    private static final String TAG = "KolhozListFragment";

    private boolean mActivated = false;
    private boolean mPendingActivationExists = false;

    final LoaderManagerWrapper managerWrapper;

    /**
     * Stands in for the fragment's loader manager so callers can register loaders before
     * activation; each request is kept for later replay, and a repeated id replaces the earlier
     * entry.
     */
    public static final class LoaderManagerWrapper extends LoaderManager {

        final Activatable fragment;
        /**
         * A concurrent map, so iterating it in callActivate and destroyAll does not throw if
         * entries are added or removed meanwhile.
         */
        ConcurrentHashMap<Integer, LoaderInfo> loaders = new ConcurrentHashMap<Integer, LoaderInfo>();

        public LoaderManagerWrapper(Activatable fragment) {
            this.fragment = fragment;
        }

        @Override
        public final <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
            TinyLog.debugWithArg("LoaderManagerWrapper", "initLoader()");
            // Stays null while the fragment is inactive, so callers must tolerate a missing
            // loader; e.g. initLoader(1, null, cb) before onActivated stores entry 1 and returns
            // null, and a later callActivate while added starts it.
            Loader<D> loader = null;
            if (fragment.isActivated()) {
                loader = fragment.getLoaderManagerNative().initLoader(id, args, callback);
            }
            final LoaderInfo info = new LoaderInfo(id, args, callback);
            info.loader = loader;
            loaders.put(id, info);
            return info.loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
            TinyLog.debugWithArg("LoaderManagerWrapper", "restartLoader()");
            // Stores a fresh entry even when inactive, so a replay uses the newest args and
            // callbacks; the replay itself goes through initLoader, not restartLoader.
            final LoaderInfo info = new LoaderInfo(id, args, callback);
            if (fragment.isActivated()) {
                info.loader = fragment.getLoaderManagerNative().restartLoader(id, args, callback);
            }
            loaders.put(id, info);
            return (Loader<D>) info.loader;
        }

        @Override
        public final void destroyLoader(int id) {
            TinyLog.debugWithArg("LoaderManagerWrapper", "destroyLoader()");
            // Removing the entry stops later replays; the native destroy runs whether or not the
            // fragment is activated.
            loaders.remove(id);
            fragment.getLoaderManagerNative().destroyLoader(id);
        }

        /**
         * Destroys the native loaders but keeps the recorded entries, so the next activation can
         * start them again.
         */
        final void destroyAll() {
            for (final int key : loaders.keySet()) {
                fragment.getLoaderManagerNative().destroyLoader(key);
            }
        }

        @Override
        public final <D> Loader<D> getLoader(int id) {
            // Passes straight through, so before activation this reflects only what the native
            // manager holds.
            return fragment.getLoaderManagerNative().getLoader(id);
        }

        @Override
        public final void markForRedelivery() {
            fragment.getLoaderManagerNative().markForRedelivery();
        }

        @Override
        public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            // Ignore.
        }
    }

    /**
     * Holds everything needed to replay one initLoader call, plus the loader last returned for it,
     * which is null while inactive.
     */
    static final class LoaderInfo {
        int id;
        final Bundle args;
        LoaderManager.LoaderCallbacks callbacks;
        Loader loader;

        LoaderInfo(int id, Bundle args, LoaderManager.LoaderCallbacks callbacks) {
            this.id = id;
            this.args = args;
            this.callbacks = callbacks;
        }
    }

    public KolhozListFragment(final Bundle args) {
        super(args);
        managerWrapper = new LoaderManagerWrapper(this);
    }

    public KolhozListFragment() {
        super();
        managerWrapper = new LoaderManagerWrapper(this);
    }

    /**
     * @return original {@code LoaderManager} implementation
     */
    @Override
    public LoaderManager getLoaderManagerNative() {
        return super.getLoaderManager();
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }

    protected void callActivate() {

        // If the subclass has not opted in, or the fragment is not added or has no activity, the
        // replay is postponed by setting the pending flag instead.
        if (!usingActivation() || !isAdded() || getActivity() == null) {
            mPendingActivationExists = true;
        } else {
            mPendingActivationExists = false;

            //noinspection PointlessBooleanExpression
            if (!usingActivation() || getActivity() == null) {
                return;
            }

            final Collection<LoaderInfo> loaderInfos = managerWrapper.loaders.values();
            // Uses initLoader, so a loader already present under the same id on the native manager
            // is reused rather than recreated.
            for (final LoaderInfo info : loaderInfos) {
                info.loader = getLoaderManagerNative().initLoader(info.id, info.args, info.callbacks);
            }
        }
    }

    @Override
    public void onActivated() {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onActivated()");
        mActivated = true;
        callActivate();
    }

    @Override
    public void onAttach(Activity activity) {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onAttach()");
        super.onAttach(activity);

        if (mPendingActivationExists && isActivated()) {
            callActivate();
        }
    }

    @Override
    public void onResume() {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onResume()");
        if (mPendingActivationExists && isActivated()) {
            callActivate();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onStart()");

        super.onStart();
        // Unlike onAttach and onResume, this replays whenever the fragment is activated, pending
        // or not, because onStop destroys the native loaders.
        if (isActivated()) {
            callActivate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying on stop pairs with the replay in onStart; clearing the flag leaves onStart as
        // the path that restarts the loaders.
        if (usingActivation()) {
            managerWrapper.destroyAll();
        }
        mPendingActivationExists = false;
    }

    @Override
    public void onDeactivated() {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onDeactivated()");

        // Loaders are destroyed before the flags are cleared, and the recorded entries remain for
        // the next onActivated.
        if (usingActivation()) {
            managerWrapper.destroyAll();
        }
        mActivated = false;
        mPendingActivationExists = false;
    }

    @Override
    public LoaderManager getLoaderManager() {
        if (usingActivation()) {
            return managerWrapper;
        } else {
            return getLoaderManagerNative();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TinyLog.debugWithArg(getClass().getSimpleName(), "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Subclasses return true to opt in; with false, getLoaderManager returns the native manager
     * and callActivate only sets the pending flag.
     */
    protected boolean usingActivation() {
        return false;
    }
}
