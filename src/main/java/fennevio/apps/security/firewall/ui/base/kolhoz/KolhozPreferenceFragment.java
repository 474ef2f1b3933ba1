/*
 * Applies the same activation-gated loader startup to a preference fragment, reusing the
 * LoaderManagerWrapper and LoaderInfo types from the list fragment. When usingActivation returns
 * true, loader requests made through getLoaderManager are recorded by the wrapper. callActivate
 * replays them on the native manager once the fragment is activated and attached, and otherwise
 * sets a pending flag. onAttach, onStart and onResume each retry only while both that flag and the
 * activated state are set. Deactivation only clears the flags, so loaders already started stay on
 * the native manager.
 */
package fennevio.apps.security.firewall.ui.base.kolhoz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import fennevio.apps.security.firewall.ui.base.BasePreferenceFragment;

import java.util.Collection;

public abstract class KolhozPreferenceFragment extends BasePreferenceFragment implements Activatable {

    private static final String TAG = "KolhozListFragment";

    private boolean mActivated = false;
    private boolean mPendingActivationExists = false;

    final KolhozListFragment.LoaderManagerWrapper managerWrapper;

    public KolhozPreferenceFragment(final Bundle args) {
        super(args);
        managerWrapper = new KolhozListFragment.LoaderManagerWrapper(this);
    }

    public KolhozPreferenceFragment() {
        super();
        managerWrapper = new KolhozListFragment.LoaderManagerWrapper(this);
    }

    @Override
    public LoaderManager getLoaderManagerNative() {
        return super.getLoaderManager();
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }

    protected void callActivate() {
        // Postpones the replay with the pending flag when the subclass has not opted in, the
        // fragment is not added or there is no activity; e.g. onActivated before onAttach sets the
        // flag, and onAttach then replays.
        if (!usingActivation() || !isAdded() || getActivity() == null) {
            mPendingActivationExists = true;
        } else {
            mPendingActivationExists = false;
            if (!usingActivation() || getActivity() == null) {
                return;
            }
            final Collection<KolhozListFragment.LoaderInfo> loaderInfos = managerWrapper.loaders.values();
            for (final KolhozListFragment.LoaderInfo info : loaderInfos) {
                info.loader = getLoaderManagerNative().initLoader(info.id, info.args, info.callbacks);
            }
        }
    }

    @Override
    public void onActivated() {
        mActivated = true;
        callActivate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mPendingActivationExists && isActivated()) {
            callActivate();
        }
    }

    @Override
    public void onResume() {
        // Checked before calling super.onResume, so any replay happens ahead of the base class's
        // resume work.
        if (mPendingActivationExists && isActivated()) {
            callActivate();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPendingActivationExists && isActivated()) {
            callActivate();
        }
    }

    @Override
    public void onDeactivated() {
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
        super.onActivityCreated(savedInstanceState);
    }

    protected boolean usingActivation() {
        return false;
    }
}
