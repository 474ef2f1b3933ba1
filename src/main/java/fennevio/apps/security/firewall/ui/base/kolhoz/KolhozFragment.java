/*
 * Defers loader startup in a support-library fragment until it has been activated through
 * onActivated and is attached to an activity. When usingActivation returns true, getLoaderManager
 * hands out the shared LoaderManagerWrapper. The wrapper records each loader request and forwards
 * it to the real manager only while the fragment is activated. callActivate replays every recorded
 * request on the native manager, or sets a pending flag when the fragment is not yet added.
 * onAttach, onStart and onResume retry the replay while both that flag and the activated state are
 * set.
 */
package fennevio.apps.security.firewall.ui.base.kolhoz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import fennevio.apps.security.firewall.ui.base.BaseFragment;

import java.util.Collection;

public abstract class KolhozFragment extends BaseFragment implements Activatable {

    private static final String TAG = "KolhozListFragment";

    private boolean mActivated = false;
    private boolean mPendingActivationExists = false;

    final KolhozListFragment.LoaderManagerWrapper managerWrapper;

    public KolhozFragment(final Bundle args) {
        super(args);
        managerWrapper = new KolhozListFragment.LoaderManagerWrapper(this);
    }

    public KolhozFragment() {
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

        if (!usingActivation() || !isAdded() || getActivity() == null) {
            mPendingActivationExists = true;
        } else {
            mPendingActivationExists = false;

            //noinspection PointlessBooleanExpression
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
        // Clears only the flags, so loaders already started on the native manager keep running.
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
