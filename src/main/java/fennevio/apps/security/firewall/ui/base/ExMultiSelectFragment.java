/*
 * Gives a list two selection modes, with the adapter holding which rows are selected. A long press
 * switches to MultiSelect and selects the pressed row. In MultiSelect a tap toggles that row's
 * selection. Each change refreshes the selection bar's count text. The mode goes back to Normal
 * when the bar's icon is clicked or when the last selected row is deselected; that clears the
 * choices and hides the bar. Subclasses supply the adapter and the onSelectItems hook.
 */
package fennevio.apps.security.firewall.ui.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.ui.base.kolhoz.KolhozListFragment;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.ui.widget.ActionBarView;

public abstract class ExMultiSelectFragment extends KolhozListFragment implements AdapterView.OnItemLongClickListener, ActivityListener {
	public enum SelectionMode {
		Normal,
		MultiSelect
	}

	/**
	 * Passing this to setSelectedCount shows the "all" string in place of a number.
	 */
	public static final int SELECTED_COUNT_ALL = -1;
	private static final String TAG = "ExMultiSelectFragment";
	private Animation mFadeInAnimation;

	private Animation mFadeOutAnimation;

	/**
	 * Every fragment starts in Normal, so taps do nothing here until a long press.
	 */
	private SelectionMode mMode = SelectionMode.Normal;

	public ExMultiSelectFragment() {
		super();
	}

	public ExMultiSelectFragment(Bundle args) {
		super(args);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated so the selection bar, if any, already exists when it is
		// configured.
		initActionBar();

		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Toggles from the adapter's current state: a selected row becomes unselected, and the
		// reverse.
		if (mMode == SelectionMode.MultiSelect) {
			selectItem(position, !getAdapter().isPositionSelected(position));
		}
	}

	protected ActionBarView getMSActionBar() {
		return this.selectionBar;
	}

	public SelectionMode getMode() {
		return mMode;
	}

	public void setMode(SelectionMode mode) {
		setMode(mode, false);
	}

	public void setMode(SelectionMode mode, boolean isInternal) {
		// Returning early on an unchanged mode avoids a repeat haptic pulse and bar animation, for
		// example on a long press while already in MultiSelect.
		if (mode == mMode) {
			return;
		}
		mMode = mode;
		if (mMode == SelectionMode.Normal) {
			getListView().clearChoices();
			getAdapter().clearSelection();
			hideMSBar();
			if (!isInternal) {
				// Users feel a pulse when leaving MultiSelect unless isInternal is set. selectItem
				// does not set it, so deselecting the last row also pulses.
				getListView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
			// The redraw and the switch to CHOICE_MODE_NONE are posted to the list view, and any
			// failure there is logged rather than thrown.
			getListView().post(new Runnable() {
				@Override
				public void run() {
					try {
						getListView().invalidateViews();
						getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
					} catch (Exception e) {
						TinyLog.warnWithArgsAndThrowable(TAG, "run()", e, new Object[] {});
					}
				}
			});
		} else if (mMode == SelectionMode.MultiSelect) {
			// The bar is shown with the adapter's current count before the list allows multiple
			// checked rows.
			showMSBar();
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	/**
	 * Stays in the current mode; only the selection and the bar's count text are reset.
	 */
	protected void clearSelection() {
		getListView().clearChoices();
		getAdapter().clearSelection();
		setSelectedCount(getAdapter().getSelectedCount());
	}

	protected void hideMSBar() {
		hideSelectionBar();
	}

	/**
	 * The icon and listeners are set only when a selection bar exists. onInitActionBar is called
	 * either way, so it can receive null bars.
	 */
	protected void initActionBar() {
		if (selectionBar != null) {
			selectionBar.setOnActionClickListener(this);
			selectionBar.setTitleVisible(false);
			selectionBar.setIconClickable(true);
			selectionBar.setIcon(R.drawable.btn_ab_select_done);
			selectionBar.setIconText("");
			selectionBar.setOnIconClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMode(SelectionMode.Normal);
				}
			});
		}
		onInitActionBar(actionBar, selectionBar);
	}

	/**
	 * Without an adapter the bar is neither updated nor shown.
	 */
	@TargetApi(8)
	protected void showMSBar() {
		if (getAdapter() != null) {
			setSelectedCount(getAdapter().getSelectedCount());
			showSelectionBar();
		}
	}

	@Override
	public void onClick(MenuItem clickedItem) {
	}

	protected void onInitActionBar(ActionBarView actionBar, ActionBarView sActionBar) {
	}

	protected void onSelectionChanged() {
	}

	protected abstract void onSelectItems(int idx, boolean isSelected);

	/**
	 * selectionBar is used without a null check. For example, 3 is formatted with formatSelected,
	 * while -1 uses the "all" string.
	 */
	protected void setSelectedCount(int selected) {
		if (selected != SELECTED_COUNT_ALL) {
			selectionBar.setIconText(getString(R.string.formatSelected, selected));
		} else {
			selectionBar.setIconText(getString(R.string.formatSelected, getString(R.string.all)));
		}
		onSelectionChanged();
	}

	@SuppressWarnings("unused")
	protected void selectItem(int idx, boolean isSelected) {
		getAdapter().setSelected(idx, isSelected);
		setSelectedCount(getAdapter().getSelectedCount());

		if (getAdapter().getSelectedCount() > 0) {
			getListView().setItemChecked(idx, isSelected);
			onSelectItems(idx, isSelected);
		} else {
			setMode(SelectionMode.Normal);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		setMode(SelectionMode.MultiSelect);
		selectItem(position, true);
		return true;
	}

	/**
	 * Holds the selection state that selectItem and setSelectedCount read.
	 */
	protected abstract ExArrayAdapter<?> getAdapter();
}
