/*
 * Gives preference fragments the same bar setup as the other base fragments. The action and
 * selection bars are built from Config's toolbar mode when the view is created. The fragment is
 * registered with an ActionHost activity while attached. From view creation to view destruction it
 * follows EVENT_TOOLBAR_MODE_CHANGED and moves the existing bars between the top and bottom
 * containers.
 */
package fennevio.apps.security.firewall.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;

import tiny.lib.misc.app.ExMetaPreferenceFragment;
import tiny.lib.misc.text.EventBus;
import tiny.lib.ui.widget.ActionBarView;

public abstract class BasePreferenceFragment extends ExMetaPreferenceFragment implements ActionListener, EventBus.EventListener {
	/**
	 * Null when the chosen container lacks the inner bar container, or when the mode is neither Up
	 * nor Down.
	 */
	protected ActionBarView actionBar;
	protected ActionBarView selectionBar;

	public BasePreferenceFragment() {
		super();
	}

	public BasePreferenceFragment(Bundle args) {
		super(args);
	}

	/**
	 * Null when detached or when the host is not a BaseFragmentActivity.
	 */
	public BaseFragmentActivity getBaseActivity() {
		if (getActivity() instanceof BaseFragmentActivity) {
			return (BaseFragmentActivity) getActivity();
		} else {
			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ActionHost) {
			((ActionHost) activity).addListener(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated because the containers are found in this fragment's view.
		Pair<ActionBarView, ActionBarView> bars = ToolbarHelper.createBars(getActivity(), Config.getToolbarMode(),
				(ViewGroup) findViewByIdEx(R.id.barContainerTop), (ViewGroup) findViewByIdEx(R.id.barContainerBottom));
		this.actionBar = bars.first;
		this.selectionBar = bars.second;
		// Registered only after the bars exist, so a later mode change has something to move.
		EventBus.register(this, "EVENT_TOOLBAR_MODE_CHANGED");
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super so no new mode events arrive once the view is being torn down.
		EventBus.unregister(this, "EVENT_TOOLBAR_MODE_CHANGED");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if ((getActivity() != null) && getActivity() instanceof ActionHost) {
			((ActionHost) getActivity()).removeListener(this);
		}
	}

	@Override
	public void onEvent(final String event, final Object... data) {
		// Handling is deferred through post, and Config's mode is read at run time. Any other
		// event name, and the data argument, are ignored.
		this.post(new Runnable() {
			@Override
			public void run() {
				if ("EVENT_TOOLBAR_MODE_CHANGED".equals(event)) {
					ToolbarHelper.moveBars(Config.getToolbarMode(), (ViewGroup) findViewByIdEx(R.id.barContainerTop),
							(ViewGroup) findViewByIdEx(R.id.barContainerBottom));
				}
			}
		});
	}

}
