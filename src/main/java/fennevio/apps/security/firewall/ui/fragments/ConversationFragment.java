/*
 * Shows the logged calls or messages for one contact entry and, for SMS or MMS, a compose panel
 * with a stored draft and a send button. onActivityCreated reads the arguments, or the saved
 * state, into the mode fields, loads the draft, wraps mAdapter in a header adapter and starts
 * LogLoader, whose result onLoadFinished swaps into mAdapter. onResume registers this fragment as
 * a LogEntry observer and onPause removes it, after saving or deleting the draft. The host
 * activity, cast to MultiSelectHost, drives multi-select; menu actions delete, copy, call or
 * compose against mAdapter's selection. A filter field swaps places with the SMS panel and filters
 * mAdapter as text changes.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Draft;
import fennevio.apps.security.firewall.db.objects.DraftDao;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.phone.SmsSender;
import fennevio.apps.security.firewall.ui.QuickContactActivity;
import fennevio.apps.security.firewall.ui.base.BaseListFragment;
import fennevio.apps.security.firewall.ui.base.ClosableLoader;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment.SelectionMode;
import fennevio.apps.security.firewall.ui.base.MultiSelectHost;
import fennevio.apps.security.firewall.ui.base.MultiSelectable;
import fennevio.apps.security.firewall.ui.base.SimpleTextWatcher;
import fennevio.apps.security.firewall.ui.renderers.LogEntryRenderer;
import fennevio.apps.security.firewall.ui.widget.PrivateContactSelectView;
import fennevio.apps.security.firewall.ui.widget.SSListView;

import java.util.Collection;
import java.util.Collections;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.text.Stopwatch;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.cursor.CursorAdapter;
import tiny.lib.sorm.cursor.DbChangeListener;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.ui.widget.header.HeaderAdapter;

/**
 * The fragment is its own callback for the loader, compose text, focus, keys, scrolling, long
 * clicks, selection and database changes, so all of them share the fields below.
 */
@ExMapping(path = "R.layout.conversation_fragment")
public class ConversationFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<ObservableCollection<LogEntry>>,
		TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, MultiSelectable, DbChangeListener {

	private static final String TAG = "ConversationFragment";

	/**
	 * When more than this many rows lie between the last visible row and the end, scrollToLast
	 * jumps instead of scrolling; with row 5 visible and 30 as the last index, 25 > 20 gives a
	 * jump.
	 */
	private static final int MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT = 20;
	private static final int SMOOTH_SCROLL_THRESHOLD = 200;

	/**
	 * Loader id shared by initLoader in onActivityCreated and restartLoader in deleteSelected.
	 */
	private static final int LOG_LOADER = 1;

	@ViewId(id = "R.id.btnSend", clickable = true)
	ImageButton btnSend;

	@ViewId(id = "R.id.smsPanel")
	ViewGroup smsPanel;

	@ViewId(id = "R.id.smsText")
	EditText smsText;

	@ViewId(id = "R.id.contactSelect")
	PrivateContactSelectView contactSelect;

	@ViewId(id = "R.id.findNameEdit")
	EditText filterEdit;

	/**
	 * Written inside the loadDraft task and again in onPause; showContactPanel reads its number
	 * when no preferred number is set.
	 */
	private Draft mDraft;
	private CursorAdapter<LogEntry> mAdapter;
	/**
	 * Source of the loader arguments: the fragment arguments, or the saved state after a restore.
	 */
	private Bundle mArgs;
	private boolean mSmsMode;
	private boolean mShowSender = true;
	/**
	 * Stays FirewallLevels.zero unless arguments provide an id; in that case no adapter or loader
	 * is created.
	 */
	private int mEntryId;
	/**
	 * An event type code; -1 makes the loader and deleteSelected cover every type.
	 */
	private int mEventType;
	private String mPreferredNumber;
	/**
	 * True from the start of deleteSelected until its reload is requested, so onInsert skips the
	 * automatic scroll meanwhile.
	 */
	private boolean mDeleteRequested;
	private InputMethodManager mInputMethodManager;

	public ConversationFragment() {
		super();
	}

	public ConversationFragment(Bundle bundle) {
		super(bundle);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout listener is only attached when the list is an SSListView, since it reads that
		// class's scrollState.
		if (getListView() instanceof SSListView) {
			((SSListView) getListView()).setOnLayoutChangedListener(new SSListView.OnLayoutChangedListener() {
				@Override
				public void onLayoutChanged(boolean changeSize) {
					if (changeSize)
						try {

							// The double-negated test means the list is idle; so when the size
							// changes (for example when the keyboard opens) the view stays pinned
							// to the bottom only if the last row was already in view and the user
							// is not scrolling.
							if (getListView().getLastVisiblePosition() >= mAdapter.getCount() - 1
									&& (((SSListView) getListView()).scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? false
											: true) == false)
								scrollToLast(false);
						} catch (Exception e) {
							TinyLog.warnWithArgsAndThrowable(TAG, "onBeforeLayoutChanged()", e);
						}
				}
			});
		}

		// Sending stays disabled until afterTextChanged sees non-empty text.
		btnSend.setEnabled(false);
		smsText.addTextChangedListener(this);
		smsText.setOnKeyListener(this);
		getListView().setOnScrollListener(this);

		// The Done key on the filter field hides it again, as a scroll does.
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					showFilterEdit(false);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for showKeyboard, which is called from the filter code.
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A saved state replaces the arguments and holds the same keys.
		mArgs = savedInstanceState == null ? getArguments() : savedInstanceState;
		// The check is on getArguments, not mArgs, so without arguments the fields keep their
		// defaults even if a saved state exists.
		if (getActivity() != null && getArguments() != null) {
			mShowSender = mArgs.getBoolean("EXTRA_SHOW_NUMBER_PANEL", true);
			mEntryId = mArgs.getInt("EXTRA_ENTRY_ID", FirewallLevels.zero);
			mEventType = mArgs.getInt("EXTRA_EVENT_TYPE", EventType.Call.code);
			// Both SMS and MMS count as SMS mode, but isAscending is true only for the SMS code.
			mSmsMode = mEventType == EventType.Sms.code || mEventType == EventType.Mms.code;
			smsPanel.setVisibility(mSmsMode ? View.VISIBLE : View.GONE);
			mPreferredNumber = mArgs.getString("EXTRA_PREFERRED_NUMBER");
			// loadDraft reads mSmsMode and mEntryId, so it has to run after they are set.
			loadDraft();
			smsText.setOnFocusChangeListener(this);
			getMSActivity().setSelectionCallback(this);
		}

		if (mEntryId != FirewallLevels.zero) {
			// A resumed fragment keeps its existing adapter and loader rather than creating new
			// ones.
			if (isResumed() == false) {
				mAdapter = new CursorAdapter<LogEntry>(getActivity(), null, 1, new LogEntryRenderer(), false);
				getListView().setAdapter(
						new HeaderAdapter(getActivity(), mAdapter, new GlobalConversationFragment.HeadersRenderer(mSmsMode),
								Config.isShowDividers()));
				// onCreateLoader takes the entry id and event type from mArgs.
				getLoaderManager().initLoader(LOG_LOADER, mArgs, this);
			}
		}

		// Only SMS lists stack from the bottom, matching the ascending sort LogLoader uses for
		// that type.
		getListView().setStackFromBottom(isAscending());
		getListView().setOnItemLongClickListener(this);

		// Clears any notification posted for this entry while its conversation is open.
		NotifyManager.cancelEntry(mEntryId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeObserver in onPause; only onInsert reacts to the changes.
		LogEntry.addObserver(LogEntry.class, this);
	}

	private void loadDraft() {
		// The draft is read inside the submitted task, and only the text update is posted back
		// through onUiThread.
		ExExecutor.submitFixed(new UiRunnable() {
			@Override
			public void run() {
				if (mSmsMode) {
					FirewallDb.getInstance();
					mDraft = DraftDao.loadById(mEntryId);
					if (mDraft != null) {
						onUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// mDraft is read again when the posted runnable runs, because
									// onPause can reassign the field in between.
									if (mDraft != null) {
										smsText.setText(mDraft.getBody());
									}
								} catch (Exception e) {
									TinyLog.warn("loadDraft failed");
								}
							}
						});
					}

				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// In multi-select a tap toggles the row, then the host's clearSelection is called, as in
		// onItemLongClick and the menu handlers.
		if (getMSActivity().getMode() == SelectionMode.MultiSelect) {
			mAdapter.setSelected(position, !mAdapter.isPositionSelected(position));
			getMSActivity().clearSelection();
		} else {
			LogEntry entry = mAdapter.getItem(position);
			// Tapping an SMS with status 3 moves its body back into the compose box and deletes
			// that log entry; any other row opens the contact.
			if (mSmsMode && entry.status == 3
					&& entry.getType() == EventType.Sms) {
				smsText.setText(entry.getBody());
				entry.delete();
			} else {
				startActivity(QuickContactActivity.createIntent(mAdapter.getItem(position).contactId));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These values rebuild the arguments on restore.
		outState.putInt("EXTRA_ENTRY_ID", mEntryId);
		outState.putInt("EXTRA_EVENT_TYPE", mEventType);
		outState.putBoolean("EXTRA_SHOW_NUMBER_PANEL", mShowSender);
		outState.putString("EXTRA_PREFERRED_NUMBER", mPreferredNumber);
	}

	@Override
	public void onClick(View v) {
		if (btnSend == v) {
			sendSms();
		} else
			super.onClick(v);
	}

	private MultiSelectHost getMSActivity() {
		return (MultiSelectHost) getActivity();
	}

	/**
	 * With a partial selection each selected entry is deleted one by one; with everything
	 * selected, rows are deleted by entry id using the same type grouping as LogLoader. The UI
	 * step then leaves multi-select, reloads the list and clears mDeleteRequested.
	 */
	private void deleteSelected() {
		mDeleteRequested = true;
		getMSActivity();
		ExExecutor.submitFixed(new UiRunnable() {
			@Override
			public void run() {
				if (mAdapter.isAllSelected() == false) {
					// Iterates a read-only view of the adapter's selection.
					for (LogEntry entry : Collections.unmodifiableCollection(mAdapter.selection)) {
						entry.delete();
					}
				} else {
					if (mEventType == -1) {
						FirewallDb.getInstance().draftTable.deleteByEntryId(mEntryId, new EventType[] {}).execute();
					} else if (EventType.Sms.code == mEventType) {
						FirewallDb.getInstance().draftTable.deleteByEntryId(mEntryId, EventType.Sms, EventType.Mms).execute();
					} else {
						FirewallDb.getInstance().draftTable.deleteByEntryId(mEntryId, EventType.Call).execute();
					}
				}
				onUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.clearSelection();
						getMSActivity().setMode(SelectionMode.Normal);
						getMSActivity();
						// Reloading is how the deleted rows leave the list; nothing removes them
						// from mAdapter directly.
						getLoaderManager().restartLoader(ConversationFragment.LOG_LOADER, mArgs, ConversationFragment.this);
						mDeleteRequested = false;
					}
				});
			}
		});
	}

	/**
	 * Number priority: the number chosen in the visible picker, then mPreferredNumber, then the
	 * newest-loaded incoming row's number, then the entry's first number. The fallbacks call
	 * get(0), so the entry must hold at least one number when they are reached.
	 */
	private String findNumber(Entry entry) {
		if (contactSelect.getVisibility() == View.VISIBLE) {
			PhoneNumberEntry number = (PhoneNumberEntry) contactSelect.getSelectedItem();
			if (number != null) {
				return number.getNumberRawFormatted();
			}
		}
		if (StringUtils.isNotEmpty(mPreferredNumber)) {
			return mPreferredNumber;
		} else {
			if (mAdapter.getCount() == 0) {
				return entry.getNumberEntries().get(0).getNumber();
			} else {
				LogEntry item = mAdapter.getItem(0);
				int i = 0;
				// The pre-increment stops the scan at the last row; with rows Outgoing, Outgoing,
				// Incoming, i becomes 1 then 2 and the loop ends on the incoming row.
				while (item.getSide() != EventSide.Incoming
						&& mAdapter.getCount() > ++i) {
					item = mAdapter.getItem(i);
				}

				// The loop can also end on the last row while it is still not incoming, so the
				// side is checked again.
				if (item.getSide() != EventSide.Incoming) {
					return entry.getNumberEntries().get(0).getNumber();
				} else {
					return item.getNumber();
				}
			}
		}
	}

	private void hideContactPanel() {
		if (contactSelect.getVisibility() == View.VISIBLE) {
			contactSelect.setVisibility(View.GONE);
		}
	}

	private boolean isAscending() {
		return mEventType == EventType.Sms.code;
	}

	private void scrollToLast() {
		scrollToLast(true);
	}

	/**
	 * Moves the list to its last row, picking one of three ways from the current position and the
	 * last row's height.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void scrollToLast(boolean smooth) {
		try {
			ListView list = getListView();
			int last = list.getLastVisiblePosition();
			int total = mAdapter.getCount() - 1;
			if (last >= 0 && total >= 0) {
				// getChildAt takes an index among the visible children, so the adapter position is
				// made relative to the first visible one.
				View lastView = list.getChildAt(last - list.getFirstVisiblePosition());
				// A missing child counts as height 0, which makes the positioned branch align the
				// last row's top with the list's bottom edge.
				int lastHeight = lastView != null ? lastView.getHeight() : 0;
				int listHeight = list.getHeight();

				// far from the end: jump instead of scrolling
				if (total - last > MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT) {
					list.setSelection(total);
				} else if (lastHeight > listHeight) {
					// A row taller than the list is aligned by its bottom: with a list 800 high
					// and a row 1000 high, the top offset is -200.
					list.setSelectionFromTop(total, listHeight - lastHeight);
				} else {
					if (smooth) {
						list.smoothScrollToPosition(total);
					} else {
						list.setSelectionFromTop(total, listHeight - lastHeight);
					}
				}
			}
		} catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable(TAG, "scrollToLast()", e);
		}
	}

	/**
	 * Sends only after both READ_SMS and SEND_SMS are granted and the box holds text; the
	 * recipient comes from findNumber. Clearing the box afterwards makes afterTextChanged disable
	 * the send button.
	 */
	private void sendSms() {
		PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					final Editable text = smsText.getText();
					if (StringUtils.isEmpty(text) == false) {
						Entry entry = FirewallDb.getInstance().entries.getById(mEntryId);
						SmsSender sender = SmsSender.SmsSenderHolder.instance;
						SmsSender.sendSms(entry, findNumber(entry), text.toString());
						smsText.setText(null);
					}
				}
			}
		}, android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS);
	}

	/**
	 * Hands the current text to an external app through an ACTION_SENDTO smsto URI and the
	 * sms_body extra, then clears the box; a null or empty number falls back to findNumber.
	 */
	private void showComposeMms(String number) {
		Entry entry = FirewallDb.getInstance().entries.getById(mEntryId);
		final Uri uri = Uri
				.parse("smsto:" + (StringUtils.isEmpty(number) ? findNumber(entry) : number));
		final Intent send = new Intent(Intent.ACTION_SENDTO, uri);
		send.putExtra("sms_body", smsText.getText() != null ? smsText.getText().toString() : null);
		startActivity(send);
		smsText.setText(null);
	}

	/**
	 * The number picker only appears when mShowSender is set and the entry has more than one
	 * number. The preselected number is mPreferredNumber if set, else the draft's number when the
	 * draft has a body, else the picker's own restored choice; if several numbers match, the last
	 * one wins.
	 */
	private void showContactPanel() {
		try {
			if (mShowSender) {
				if (contactSelect.getVisibility() != View.VISIBLE) {
					final Entry entry = FirewallDb.getInstance().entries.getById(mEntryId);
					if (entry != null && entry.getNumberEntries().size() > 1) {
						contactSelect.setVisibility(View.VISIBLE);
						contactSelect.setNumbers(entry);
						if (mPreferredNumber != null) {
							for (PhoneNumberEntry number : entry.getNumberEntries()) {
								if (number != null && number.isEqual(mPreferredNumber)) {
									contactSelect.setSelectedNumber(number);
								}
							}
						} else if (mDraft != null && !StringUtils.isEmpty(mDraft.getBody())) {
							for (PhoneNumberEntry number : entry.getNumberEntries()) {
								if (number != null && number.isEqual(mDraft.getNumber())) {
									contactSelect.setSelectedNumber(number);
								}
							}
						} else {
							contactSelect.restoreSelection();
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		btnSend.setEnabled(!StringUtils.isEmpty(smsText.getText()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Focus on the compose box shows the number picker; losing it hides the picker.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showContactPanel();
		} else {
			hideContactPanel();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// A long press enters multi-select, registers this fragment as the host's selectable, and
		// toggles the pressed row; returning true keeps the click from also firing.
		getMSActivity().setMode(SelectionMode.MultiSelect);
		getMSActivity().setSelectable(this);
		mAdapter.setSelected(position, !mAdapter.isPositionSelected(position));
		getMSActivity().clearSelection();
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter sends only when the setting allows it; returning false otherwise lets the EditText
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER && Config.isSendMessageByEnter()) {
			sendSms();
			return true;
		}
		return false;
	}

	private int REQUEST_SEND_MMS = 0xff01;

	@Override
	public void onClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_compose_mms:
				showComposeMms(null);
				return;
			case R.id.menu_call:
				// Dialing needs an existing entry and a non-empty number from findNumber, and
				// happens only after CALL_PHONE is granted.
				final Entry entry = FirewallDb.getInstance().entries.getById(mEntryId);
				if (entry != null) {
					final String number = findNumber(entry);
					if (StringUtils.isNotEmpty(number)) {
						PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
							@Override
							public void onResult(boolean granted) {
								if (granted) {
									ContactUtils.dialNumber(getActivity(), number);
								}
							}
						}, android.Manifest.permission.CALL_PHONE);
					}
				}
				return;
			case R.id.menu_delete:
				deleteSelected();
				return;
			case R.id.menu_select_all:
				// Select-all toggles: in multi-select with a partial selection it selects
				// everything, otherwise it clears the selection.
				if (getMSActivity().getMode() == SelectionMode.MultiSelect) {
					if (mAdapter.isAllSelected() == false) {
						mAdapter.selectAll();
						getMSActivity().clearSelection();
						return;
					}
				}
				mAdapter.clearSelection();
				getMSActivity().clearSelection();
				return;
			case R.id.menu_copy:
				// Only the first entry the selection yields is copied; the selection is cleared
				// either way.
				if (Collections.unmodifiableCollection(mAdapter.selection).iterator().hasNext()) {
					LogUtils.copyMessage(getActivity(),
							Collections.unmodifiableCollection(mAdapter.selection).iterator().next());
				}
				mAdapter.clearSelection();
				getMSActivity().clearSelection();
				return;
			default:
				break;
		}
	}

	@Override
	public Collection<LogEntry> getSelected() {
		return Collections.unmodifiableCollection(mAdapter.selection);
	}

	@Override
	public int getSelectedCount() {
		return mAdapter.getSelectedCount();
	}

	@Override
	public void onModeChange(SelectionMode mode) {
		if (mode == SelectionMode.Normal) {
			mAdapter.clearSelection();
		}
	}

	/**
	 * Queries the log rows for one entry: code -1 passes no types, the SMS code asks for SMS and
	 * MMS together, and any other code asks for calls.
	 */
	static final class LogLoader extends ClosableLoader {

		private int entryId;
		private int eventType;

		private String getSortOrder() {
			// SMS rows come oldest first to match the list stacked from the bottom; every other
			// type comes newest first.
			return eventType != EventType.Sms.code ? "dateTime desc" : "dateTime";
		}

		public LogLoader(Context context, int entryId, int eventType) {
			super(context);
			this.eventType = eventType;
			this.entryId = entryId;
		}

		@Override
		public final Object loadInBackground() {
			TinyLog.debug("LogLoader.load()");
			Object ret;
			if (eventType == -1) {
				ret = FirewallDb.getInstance().draftTable.queryByEntry(entryId, getSortOrder(), new EventType[] {});
			} else if (EventType.Sms.code == eventType) {
				ret = FirewallDb.getInstance().draftTable.queryByEntry(entryId, getSortOrder(), EventType.Sms, EventType.Mms);
			} else {
				ret = FirewallDb.getInstance().draftTable.queryByEntry(entryId, getSortOrder(), EventType.Call);
			}
			return ret;
		}
	}

	@Override
	public Loader<ObservableCollection<LogEntry>> onCreateLoader(int id, Bundle args) {
		// The defaults match those used in onActivityCreated.
		return new LogLoader(getActivity(), args.getInt("EXTRA_ENTRY_ID", FirewallLevels.zero), args.getInt("EXTRA_EVENT_TYPE",
				EventType.Call.code));
	}

	@Override
	public void onLoadFinished(Loader<ObservableCollection<LogEntry>> loader, ObservableCollection<LogEntry> data) {
		Stopwatch.start();
		// The swap is timed with Stopwatch, and the elapsed time is logged.
		mAdapter.swap(data, true);
		Stopwatch.logElapsed("mAdapter.swap()");
	}

	@Override
	public void onLoaderReset(Loader<ObservableCollection<LogEntry>> loader) {
		mAdapter.reset();
	}

	@Override
	public void onPause() {
		// In SMS mode, non-empty text is saved as the draft along with the number picked in the
		// panel, if any; an empty box deletes any stored draft for the entry.
		if (mSmsMode) {
			if (!StringUtils.isEmpty(smsText.getText())) {
				String phone = null;
				if (mShowSender) {
					PhoneNumberEntry number = (PhoneNumberEntry) contactSelect.getSelectedItem();
					if (number != null) {
						phone = number.getNumberRawFormatted();
					}
				}
				FirewallDb.getInstance();
				mDraft = DraftDao.saveDraft(mEntryId, phone, smsText.getText().toString());
			} else {
				FirewallDb.getInstance();
				Draft draft = DraftDao.loadById(mEntryId);
				if (draft != null) {
					draft.delete();
				}
			}
		}
		// Unregistering before super.onPause ends the change callbacks that onResume started.
		LogEntry.removeObserver(LogEntry.class, this);
		super.onPause();
	}

	@Override
	public void onInsert(PersistentDbObject object) {
		// Only inserted LogEntry rows for this contact id count; the follow-up runs 500 ms later
		// on the list's handler.
		if (object != null && object instanceof LogEntry && ((LogEntry) object).contactId == mEntryId) {
			getListView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls to the newest message only in SMS mode and only when no deletion is
					// in progress.
					if (mSmsMode && mDeleteRequested == false) {
						scrollToLast();
					}
					if (mShowSender) {
						if (contactSelect.getVisibility() == View.VISIBLE) {
							contactSelect.restoreSelection();
						}
					}
				}
			}, 500);
		}
	}

	@Override
	public void onUpdate(PersistentDbObject object) {
	}

	@Override
	public void onDelete(PersistentDbObject object) {
	}

	/**
	 * Both directions go through the filter field; hiding uses its window token, which the focused
	 * view's window shares.
	 */
	private void showKeyboard(boolean shown) {
		if (shown) {
			mInputMethodManager.showSoftInput(filterEdit, InputMethodManager.SHOW_FORCED);
		} else {
			mInputMethodManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll hides the filter field, and a finger drag also hides the keyboard.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showFilterEdit(false);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			showKeyboard(false);
		}
	}

	protected void onFilterTextChanged(String text) {
		// Filtering is delegated to the adapter's conditional filter on each change of filter
		// text.
		mAdapter.getConditionalFilter(false).filter(text);
	}

	protected String getFilterText() {
		if (filterEdit != null)
			return filterEdit.getText().toString();

		// Returns null when the filter field was never bound.
		return null;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// detach the watcher while the restored text is applied
		filterEdit.removeTextChangedListener(filterWatcher);
		super.onViewStateRestored(savedInstanceState);
		filterEdit.addTextChangedListener(filterWatcher);
	}

	public void toggleFilterEdit() {
		showFilterEdit(filterEdit.getVisibility() != View.VISIBLE);
	}

	/**
	 * Does nothing when the field is already in the requested state; otherwise the filter field
	 * and the SMS panel swap places, and the panel comes back only in SMS mode.
	 */
	public void showFilterEdit(boolean show) {
		if (filterEdit != null && show != (filterEdit.getVisibility() == View.VISIBLE)) {

			if (show) {
				smsPanel.setVisibility(View.GONE);
				filterEdit.setVisibility(View.VISIBLE);
				filterEdit.requestFocus();
				showKeyboard(true);
			} else {
				showKeyboard(false);
				filterEdit.clearFocus();
				filterEdit.setVisibility(View.GONE);
				smsPanel.setVisibility(mSmsMode ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Attached in onViewStateRestored; every edit refilters the list through onFilterTextChanged.
	 */
	private TextWatcher filterWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(android.text.Editable s) {
			super.afterTextChanged(s);
			onFilterTextChanged(s.toString());
		}
	};

}
