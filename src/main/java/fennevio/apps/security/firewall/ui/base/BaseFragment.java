/*
 * Gives fragments an action bar and a selection bar, placed in the top or bottom bar container as
 * Config's toolbar mode says. It registers the fragment as a listener on an ActionHost activity
 * from attach to detach. From view creation until the view is destroyed it listens for
 * EVENT_TOOLBAR_MODE_CHANGED and moves the existing bars to the other container rather than
 * building new ones.
 */
package fennevio.apps.security.firewall.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;

import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.text.EventBus;
import tiny.lib.ui.widget.ActionBarView;

@SuppressWarnings("WeakerAccess") public abstract class BaseFragment extends ExFragment implements ActionListener, EventBus.EventListener {
	/**
	 * Either bar stays null when the chosen container has no matching inner container, or when the
	 * toolbar mode is neither Up nor Down.
	 */
	protected ActionBarView actionBar;
	protected ActionBarView selectionBar;

	public BaseFragment() {
		super();
	}

	public BaseFragment(Bundle args) {
		super(args);
	}

	/**
	 * Returns null both when the fragment has no activity and when the host is another kind of
	 * activity, so callers must check.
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
		// The bars are built only after super.onViewCreated, because the bar containers are looked
		// up in this fragment's view.
		Pair<ActionBarView, ActionBarView> bars = ToolbarHelper.createBars(getActivity(), Config.getToolbarMode(),
				(ViewGroup) findViewByIdEx(R.id.barContainerTop), (ViewGroup) findViewByIdEx(R.id.barContainerBottom));
		this.actionBar = bars.first;
		this.selectionBar = bars.second;
		// Registration comes after the bars exist, so a mode change always has bars to move.
		EventBus.register(this, "EVENT_TOOLBAR_MODE_CHANGED");
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super.onDestroyView stops new mode events from reaching a fragment
		// whose bar containers are going away.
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
		// The event is handled later through post, not inline. The mode is read from Config when
		// the runnable runs, not when the event arrives. Events other than
		// EVENT_TOOLBAR_MODE_CHANGED are ignored, and so is data.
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
