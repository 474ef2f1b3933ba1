/*
 * Adds the same top or bottom action and selection bars to a list fragment, along with
 * toolbar-mode event handling and ActionHost registration. It also keeps two lazily created
 * Handlers; the background one is quit in onDestroy. It remembers the list's scroll position in
 * two ways. saveListViewPosition and restoreListViewPosition keep it in fields while the fragment
 * lives. onSaveInstanceState writes it into the Bundle under the two EXTRA keys.
 */
package fennevio.apps.security.firewall.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.Config.ToolbarPosition;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ExListFragment;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.ui.widget.ActionBarView;

public class BaseListFragment extends ExListFragment implements ActionListener, EventBus.EventListener {
	/**
	 * Bundle key for the index of the first visible row.
	 */
	private static final String EXTRA_VIEW_POSITION_IDX = "BaseListFragment.EXTRA_VIEW_POSITION_IDX";
	/**
	 * Bundle key for the pixel offset of the first visible row's top edge.
	 */
	private static final String EXTRA_VIEW_POSITION_TOP = "BaseListFragment.EXTRA_VIEW_POSITION_TOP";
	/**
	 * Top edge of the first visible child, in pixels, as captured by saveListViewPosition; it is
	 * often 0 or negative.
	 */
	private int mLVTop;

	/**
	 * Adapter position of the first visible row, as captured by saveListViewPosition.
	 */
	private int mLVIndex;

	protected ActionBarView actionBar;
	protected ActionBarView selectionBar;
	protected ToolbarPosition mToolbarMode;
	/**
	 * Created on first use by getBackHandler and quit in onDestroy.
	 */
	private Handler mBackHandler;
	/**
	 * Created on first use by getHandler.
	 */
	private Handler mUiHandler;

	public BaseListFragment() {
		super();
	}

	public BaseListFragment(Bundle args) {
		super(args);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Pair<ActionBarView, ActionBarView> bars = ToolbarHelper.createBars(getActivity(), Config.getToolbarMode(),
				(ViewGroup) findViewByIdEx(R.id.barContainerTop), (ViewGroup) findViewByIdEx(R.id.barContainerBottom));
		this.actionBar = bars.first;
		this.selectionBar = bars.second;
		EventBus.register(this, "EVENT_TOOLBAR_MODE_CHANGED");
	}

	/**
	 * animateVisibility reads the bar's parent without a null check, so this needs a selection bar
	 * that createBars actually made.
	 */
	protected void showSelectionBar() {
		ToolbarHelper.animateVisibility(selectionBar, true);
	}

	protected void hideSelectionBar() {
		ToolbarHelper.animateVisibility(selectionBar, false);
	}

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
	public void onDestroy() {
		// The background handler is quit before super.onDestroy, so work posted with
		// postBackground after this point is not expected to run.
		ExExecutor.quitHandler(mBackHandler);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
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

	@SuppressWarnings("NullableProblems") @Override
	public void onSaveInstanceState(Bundle outState) {
		// The outer try logs and swallows every failure, so saving state never throws from here.
		// The inner try falls back to 0 and 0 when the list view can't be read. For example, if
		// row 12 is first and its top is at -35, the values 12 and -35 are stored.
		try {
			super.onSaveInstanceState(outState);
			int index = 0;
			int top = 0;
			try {
				index = getListView().getFirstVisiblePosition();
				final View v = getListView().getChildAt(0);
				top = (v == null) ? 0 : v.getTop();
			} catch (Exception ignored) {
				index = 0;
				top = 0;
			}
			outState.putInt(EXTRA_VIEW_POSITION_IDX, index);
			outState.putInt(EXTRA_VIEW_POSITION_TOP, top);
		} catch (Exception e) {
			TinyLog.error("BaseListFragment: failed to save state");
		}
	}

	/**
	 * Every action is reported as handled, and nothing is done with it.
	 */
	@Override
	public boolean onAction(ActionListener.Action2 what, Object data) {
		return true;
	}

	/**
	 * Double-checked creation under the fragment's own monitor. Concurrent first callers get one
	 * handler, and later calls skip the lock.
	 */
	protected Handler getBackHandler() {
		if (null == mBackHandler) {
			synchronized (this) {
				if (null == mBackHandler) {
					mBackHandler = ExExecutor.createHandler();
				}
			}
		}
		return mBackHandler;
	}

	/**
	 * Lazily created like getBackHandler, but it passes an explicit null Handler.Callback to
	 * createHandler.
	 */
	protected Handler getHandler() {
		if (null == mUiHandler) {
			synchronized (this) {
				if (null == mUiHandler) {
					mUiHandler = ExExecutor.createHandler((Handler.Callback) null);
				}
			}
		}
		return mUiHandler;
	}

	/**
	 * Creates the background handler on first call if needed.
	 */
	protected void postBackground(Runnable runnable) {
		getBackHandler().post(runnable);
	}

	// save/restore position in list view
	@SuppressWarnings("unused")
	protected void restoreListViewPosition() {
		// Restore previous position (if exists)
		getListView().setSelectionFromTop(mLVIndex, mLVTop);
	}

	/**
	 * Captures the same pair as onSaveInstanceState, but into fields. If nothing was ever saved,
	 * restoreListViewPosition scrolls to row 0 at offset 0.
	 */
	@SuppressWarnings("unused")
	protected void saveListViewPosition() {
		int index = 0;
		int top = 0;
		try {
			index = getListView().getFirstVisiblePosition();
			final View v = getListView().getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
		} catch (Exception ignored) {
			index = 0;
			top = 0;
		}
		mLVIndex = index;
		mLVTop = top;
	}

	/**
	 * Handled as in BaseFragment: the work is deferred with post, and the toolbar mode is read
	 * from Config when it runs.
	 */
	@SuppressWarnings("NullableProblems") @Override
	public void onEvent(final String event, final Object... data) {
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
