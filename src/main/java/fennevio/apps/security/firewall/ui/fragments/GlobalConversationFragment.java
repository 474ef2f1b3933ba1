/*
 * Shows the message log as one list whose rows merge duplicate entries, split into day sections,
 * with a flat list for text search as an alternative. LogLoader reads every entry newest first off
 * the UI thread and groups neighbouring duplicates. onLoadFinished puts the groups into an
 * EndlessAdapter, which a HeaderAdapter wraps, asking HeadersRenderer for each row's section.
 * While mSearchAdapter is non-null, every click, swipe, selection, copy and delete path reads from
 * it instead of the grouped adapter. showFilterEdit, cancelSearch and the scroll callback set and
 * clear it. Look-and-feel settings are kept as a snapshot, and the adapters are rebuilt only when
 * they differ from the stored values.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.LogEntryDao;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.ui.ComposeMessageActivity;
import fennevio.apps.security.firewall.ui.ConversationActivity;
import fennevio.apps.security.firewall.ui.MainActivity;
import fennevio.apps.security.firewall.ui.base.BackPressHandler;
import fennevio.apps.security.firewall.ui.base.ClosableLoader;
import fennevio.apps.security.firewall.ui.base.CompositeScrollListener;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment;
import fennevio.apps.security.firewall.ui.base.SimpleTextWatcher;
import fennevio.apps.security.firewall.ui.renderers.LogEntryRenderer;
import fennevio.apps.security.firewall.ui.renderers.WrappedLogEntryRenderer;
import fennevio.apps.security.firewall.ui.widget.EndlessAdapter;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeDismissTouchListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorAdapter;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.sorm.group.GroupList;
import tiny.lib.ui.widget.ActionBarView;
import tiny.lib.ui.widget.header.HeaderAdapter;

@ExMapping(path = "R.layout.global_conversation_fragment")
public class GlobalConversationFragment extends ExMultiSelectFragment implements LoaderManager.LoaderCallbacks<GroupList<LogEntry>>,
        AbsListView.OnScrollListener, BackPressHandler {
    @ExMapping(path = "R.layout.log_entry_header_view")
    static class HeaderViewHolder extends ExViewHolder {

        @ViewId("R.id.text")
        TextView text;

        public HeaderViewHolder(final Context context, final ViewGroup parent) {
            super(context, parent);
        }
    }

    /**
     * Maps each row to a section id and draws that section's header. The id is 0 for no section, 1
     * for today, 2 to 7 for one to six days back, and 8 for anything older.
     */
    static final class HeadersRenderer implements HeaderAdapter.HeaderRenderer {
        /**
         * Top padding given to a header on the first row only; header views on later rows get zero
         * top padding.
         */
        private static final int defaultPaddingTop = AppResources.context.getResources().getDimensionPixelSize(
                R.dimen.defaultListItemPaddingTop);

        /**
         * When false, rows from today get no header at all. The shared HEADERS_RENDERER is built
         * with false.
         */
        private final boolean showTodayHeader;

        private final String dayLabel;
        private final String weekLabel;
        private final String olderLabel;
        /**
         * Set to the current time each time "today" is read.
         */
        private final Calendar calendar = Calendar.getInstance();
        /**
         * Reused for each entry's date so that no Calendar is allocated per row; the renderer is
         * therefore not meant for concurrent calls.
         */
        private final Calendar entryCalendar = Calendar.getInstance();
        private final Date date = new Date();
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

        public HeadersRenderer(final boolean showTodayHeader) {
            this.showTodayHeader = showTodayHeader;
            dayLabel = AppResources.context.getString(R.string.header_logs_day);
            weekLabel = AppResources.context.getString(R.string.header_logs_week);
            olderLabel = AppResources.context.getString(R.string.header_logs_older);
        }

        /**
         * Grouped rows are represented by their key entry, and search rows by the entry itself.
         * Example: today is day 100 and an entry is on day 97 of the same year, so days is 3 and
         * the id is 4. If today is day 5 and the entry is on day 360 of a 365-day previous year,
         * days is 5 - 360 + 365 = 10, so the id is capped at 8.
         */
        @Override
        public long getHeaderId(final HeaderAdapter adapter, final int position) {
            final Object obj = adapter.inner.getItem(position);
            final LogEntry logEntry = obj instanceof GroupList.GroupAccess ? ((GroupList.GroupAccess<LogEntry>) obj).getKey()
                    : (LogEntry) obj;
            // A row removed from the log while the list still counts it has no section.
            if (logEntry == null) {
                return 0L;
            }

            calendar.setTimeInMillis(System.currentTimeMillis());
            final int today = calendar.get(Calendar.DAY_OF_YEAR);
            entryCalendar.setTimeInMillis(logEntry.dateTime);
            final int entryDay = entryCalendar.get(Calendar.DAY_OF_YEAR);
            final int yearDiff = calendar.get(Calendar.YEAR) - entryCalendar.get(Calendar.YEAR);

            if (today == entryDay && yearDiff == 0) {
                return 1L; // Today
            }

            // Entries two or more calendar years back skip the day arithmetic.
            if (yearDiff > 1) {
                return 8L; // Older
            }

            // The days of the entry's year are added when it falls in the previous year.
            final int days = today - entryDay + (yearDiff == 1 ? entryCalendar.getActualMaximum(Calendar.DAY_OF_YEAR) : 0);
            return Math.min(8L, days + 1); // 2 is yesterday, 8 is older
        }

        @Override
        public View getHeaderView(final HeaderAdapter adapter, final int position, View convertView, final ViewGroup parent) {
            // Returning null leaves the row without a header view, both for rows without a section
            // and for hidden today rows.
            final long headerId = getHeaderId(adapter, position);
            if (headerId == 0 || !showTodayHeader && headerId == 1) {
                return null;
            }

            final Object obj = adapter.inner.getItem(position);
            final LogEntry logEntry = obj instanceof GroupList.GroupAccess ? ((GroupList.GroupAccess<LogEntry>) obj).getKey()
                    : (LogEntry) obj;

            final HeaderViewHolder vh;
            if (convertView == null) {
                vh = new HeaderViewHolder(adapter.context, parent);
                convertView = vh.view;
            } else {
                vh = (HeaderViewHolder) ExViewHolder.getHolder(convertView);
            }

            // Ids 3 to 7 show the entry's full localized date in upper case instead of a fixed
            // label.
            if (headerId == 1) {
                vh.text.setText(dayLabel);
            } else if (headerId == 2) {
                vh.text.setText(R.string.header_yesterday);
            } else if (headerId < 8) {
                date.setTime(logEntry.dateTime);
                vh.text.setText(dateFormat.format(date).toUpperCase(Locale.getDefault()));
            } else {
                vh.text.setText(olderLabel);
            }

            // Rows after the first lose their top padding, and the first row gets
            // defaultPaddingTop.
            final boolean hasHeaderShown = position > 0;

            final int pt = vh.view.getPaddingTop();
            // setPadding is called only when the current padding is wrong for the row, so recycled
            // views that already match are left alone.
            if (pt > 0 && hasHeaderShown || pt == 0 && !hasHeaderShown) {
                vh.view.setPadding(vh.view.getPaddingLeft(), hasHeaderShown ? 0 : defaultPaddingTop, vh.view.getPaddingRight(),
                        vh.view.getPaddingBottom());
            }

            return convertView;
        }
    }

    /**
     * Loads the whole log in the background as a GroupList, using LogEntry.isDuplicate to decide
     * which neighbouring entries share a row.
     */
    static final class LogLoader extends ClosableLoader {
        /**
         * The row the list should reach after the load. It comes from the "position" loader
         * argument and defaults to 7.
         */
        private int position;

        public LogLoader(final Context context, final int position) {
            super(context);
            this.position = position;
        }

        @Override
        public Object loadInBackground() {
            TinyLog.debug("LogLoader.load()");
            final LogEntryDao logs = FirewallDb.getInstance().draftTable;
            Config.isMmsAutoDownload();
            // Newest first, so the today and recent sections come first and grouping only compares
            // entries that are neighbours in time.
            final ObservableCollection<LogEntry> cursor = logs.getAll("dateTime desc");
            final GroupList<LogEntry> result = new GroupList<LogEntry>(cursor, new GroupList.Grouper() {

                @Override
                public boolean sameGroup(final Object obj1, final Object obj2) {
                    return LogEntry.isDuplicate((LogEntry) obj1, (LogEntry) obj2);
                }
            });

            // load groups up to the requested position (at least 10), stepping back until one exists
            int position = Math.max(10, this.position);
            GroupList.GroupAccess<LogEntry> group = result.groupAt(position);
            for (; group == null && position > 0; position--, group = result.groupAt(position))
                ;

            return result;
        }

    }

    /**
     * One renderer shared by every HeaderAdapter this fragment builds, with the today header
     * turned off.
     */
    private static final HeadersRenderer HEADERS_RENDERER = new HeadersRenderer(false);
    private static final int LOG_LOADER = 1;

    /**
     * These snapshot fields hold the settings at the last build, and uiLafChanged compares them
     * with the current Config values.
     */
    private boolean mLafPictures;
    private int mLafBaloonsIdx;
    private int mLafPaddingIdx;
    private boolean mLafColors;

    private Config.LogsTimeFormat mTimeStamp;

    /**
     * The grouped list. One row is a group of duplicate entries, and its key entry stands for the
     * whole group.
     */
    private EndlessAdapter<GroupList.GroupAccess<LogEntry>> mAdapter;
    /**
     * Non-null only while the flat search list is installed; many methods use it to choose which
     * adapter they read.
     */
    private CursorAdapter<LogEntry> mSearchAdapter;

    /**
     * Doubles as a snapshot value and as the dividers argument passed to every new HeaderAdapter.
     */
    private boolean mShowDividers = true;

    @ViewId("R.id.findNameEdit")
    EditText filterEdit;

    private InputMethodManager mInputMethodManager;
    private com.c.a.a.b_2 mShowcase;

    public GlobalConversationFragment() {
        super();
    }

    public GlobalConversationFragment(final Bundle args) {
        super(args);
    }

    /**
     * Runs from onActivityCreated only when the draft table holds at least one entry. The result
     * is kept in mShowcase.
     */
    private void showSwipeLogsShowcase() {
        final com.c.a.a.b_2.a_2 co = new com.c.a.a.b_2.a_2();
        co.f = true;
        co.d = 1;
        co.c = 4;
        co.g = 11;
        co.h = 12;
        co.e = R.id.showcaseView2;
        co.i = 0x90000000;
        co.j = true;
        mShowcase = com.c.a.a.b_2.a(null, getActivity(), getString(R.string.showcaseTitleSwipeOnLogs),
                getString(R.string.showcaseDescSwipeOnLogs), co);
    }

    /**
     * Created in onViewCreated; setMode reads it, so setMode must not run before the view exists.
     */
    private SwipeDismissTouchListener mSwipeListener;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        saveLafValues();
        // Swiping a row to the left dials the number of its entry, taken from the search item or
        // from the group's key entry.
        mSwipeListener = new SwipeDismissTouchListener(getListView(), SwipeDismissTouchListener.SwipeMode.Left,
                new SwipeDismissTouchListener.SwipeCallbacks() {

            @Override
            public void onDismiss(final ListView listView, final int position) {

                final String addr;
                addr = mSearchAdapter != null ? mSearchAdapter.getItem(position).getNumberRawFormatted() : mAdapter.getItem(position)
                        .getKey().getNumberRawFormatted();

                ContactUtils.dialNumber(getActivity(), addr);
            }

            // Swipes are refused in multi-select mode. setMode also turns the listener off in that
            // mode.
            @Override
            public boolean canDismiss() {
                return getMode() != SelectionMode.MultiSelect;
            }
        });
        getListView().setOnTouchListener(mSwipeListener);
        // The swipe listener and this fragment both receive scroll events, so scrolling also
        // closes the filter edit.
        getListView().setOnScrollListener(new CompositeScrollListener(mSwipeListener.makeScrollListener(), this));

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean ret = false;

                // Only the Done action closes the filter edit and consumes the event; other
                // actions pass through.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showFilterEdit(false);
                    ret = true;
                }

                return ret;
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The adapter and loader are set up only when the fragment is not yet resumed, so a live
        // list is not replaced.
        if (!isResumed()) {
            mAdapter = new EndlessAdapter<GroupList.GroupAccess<LogEntry>>(getActivity(), new WrappedLogEntryRenderer());
            getListView().setAdapter(new HeaderAdapter(getActivity(), mAdapter, HEADERS_RENDERER, mShowDividers));
            getLoaderManager().initLoader(LOG_LOADER, savedInstanceState, this);
        }

        if (FirewallDb.getInstance().draftTable.size() > 0) {
            showSwipeLogsShowcase();
        }

        // Opening the log clears all pending notifications.
        NotifyManager.cancelAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * In normal mode a tap opens the conversation for the tapped entry; for grouped rows that is
     * the group's key entry. In multi-select mode the tap goes to the superclass.
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (getMode() != SelectionMode.MultiSelect) {
            final Intent intent;
            if (mSearchAdapter != null) {
                intent = ConversationActivity.createIntent(mSearchAdapter.getItem(position));
            } else {
                final GroupList.GroupAccess<LogEntry> item = mAdapter.getItem(position);
                final LogEntry logEntry = item.getKey();
                intent = ConversationActivity.createIntent(logEntry);
            }
            startActivity(intent);
        }

        else {
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position so that onLoadFinished can restore it after a reload.
        saveListViewPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onInitActionBar(final ActionBarView topBar, final ActionBarView bottomBar) {
        super.onInitActionBar(topBar, bottomBar);

        topBar.setIcon(R.drawable.ic_ab_logo);
        topBar.setIconClickable(true);
        topBar.setIconVisible(true);

        topBar.setTitleVisible(false);
        topBar.setOnActionClickListener(this);
        // Tapping the logo calls the host activity's onUiReady.
        topBar.setOnIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getBaseActivity().onUiReady();
            }
        });
        topBar.setMenu(R.menu.group_conversations_full);
        bottomBar.setMenu(R.menu.conversations_ms);

        // Kept so that onSelectItems can show or hide the copy action as the selection changes.
        mCopyBtn = selectionBar.getActionView(R.id.menu_copy);
    }

    /**
     * Every shared selection and delete path goes through this, so it follows whichever list is on
     * screen.
     */
    @Override
    protected CursorAdapter<?> getAdapter() {
        return mSearchAdapter != null ? mSearchAdapter : mAdapter;
    }

    private View mCopyBtn;

    /**
     * Copying is offered only for exactly one selected item: an SMS with a non-empty body, or an
     * MMS whose extracted text is non-empty. Every other type and any other selection count hides
     * the button.
     */
    @Override
    public void onSelectItems(final int count, final boolean add) {
        if (mCopyBtn != null) {
            boolean valid = getAdapter().getSelectedCount() == 1;

            if (valid) {
                final LogEntry logEntry;

                if (mSearchAdapter != null) {
                    logEntry = Collections.unmodifiableCollection(mSearchAdapter.selection).iterator().next();
                } else {
                    final GroupList.GroupAccess<LogEntry> item = Collections.unmodifiableCollection(mAdapter.selection).iterator()
                            .next();

                    logEntry = item.getKey();
                }

                if (logEntry.getType() == EventType.Sms) {
                    valid = StringUtils.isNotEmpty(logEntry.getBody());
                } else if (logEntry.getType() == EventType.Mms) {
                    valid = StringUtils.isNotEmpty(LogUtils.getMmsText(getActivity(), logEntry));
                } else {
                    valid = false;
                }
            }

            mCopyBtn.setVisibility(valid ? View.VISIBLE : View.GONE);
        }
    }

    private boolean mDeleteRequested;

    /**
     * Deletes the selected entries behind a progress dialog and then reloads the list near the
     * place where the deleted rows were.
     */
    private void deleteSelected() {
        mDeleteRequested = true;

        saveListViewPosition();

        // Counted before anything is removed, so the reload position below is based on the list as
        // it was.
        final int allCount = getAdapter().getCount();

        // Stop the adapter from observing its collections while entries are removed
        final CursorAdapter<?> adapter = getAdapter();
        // items is detached only when it is not the filter source, so the same collection is not
        // detached twice.
        if (adapter.items != null && adapter.items != adapter.filterSource
                && adapter.items instanceof ClosableCollection && adapter.items instanceof ObservableCollection) {
            ((ObservableCollection<?>) adapter.items).removeListener(adapter);
        }
        if (adapter.filterSource != null && adapter.filterSource instanceof ClosableCollection
                && adapter.filterSource instanceof ObservableCollection) {
            ((ObservableCollection<?>) adapter.filterSource).removeListener(adapter);
        }

        DialogUtils.runWithProgress(getString(R.string.titleDeleting), getString(R.string.msgDeleteProgress), false,
                new DialogUtils.ProgressTask() {
                    // Set by cancelTask and checked by runTask between entries, so a cancel stops
                    // removal after the current entry.
                    private boolean done;
                    // Written by runTask and read by onBegin to build the loader position.
                    private int fromPos;

                    @Override
                    public void cancelTask(final DialogUtils.ProgressController controller) {
                        super.cancelTask(controller);
                        done = true;
                    }

                    @Override
                    public void onAbort(final DialogUtils.ProgressController controller) {
                        super.onAbort(controller);
                        controller.setIndeterminate(true);
                    }

                    @Override
                    public void runTask(final DialogUtils.ProgressController controller) {

                        int progress = 0;

                        final Stack<LogEntry> stack = new Stack<LogEntry>();
                        if (mSearchAdapter != null) {
                            for (final LogEntry key : Collections.unmodifiableCollection(mSearchAdapter.selection)) {
                                stack.add(key);
                            }
                        } else {
                            // With every grouped row selected, the whole table is cleared in one
                            // call instead of entry by entry.
                            if (getAdapter().isAllSelected()) {
                                FirewallDb.getInstance().draftTable.clear();
                                return;
                            }

                            // Every member of a selected group is queued, so deleting one row
                            // removes all of its duplicates.
                            for (final GroupList.GroupAccess<LogEntry> group : Collections.unmodifiableCollection(mAdapter.selection)) {
                                for (int i = 0; i < group.size(); i++) {
                                    if (done) {
                                        return;
                                    }

                                    stack.push(group.get(i));
                                }
                            }
                        }

                        controller.setIndeterminate(false);
                        controller.setMax(stack.size());
                        // Example: 50 rows and 3 queued entries give 47; onBegin then asks the
                        // loader for position 46.
                        fromPos = allCount - stack.size();
                        controller.setProgress(progress);

                        getAdapter().hasStableIds();

                        while (!stack.isEmpty()) {
                            if (done) {
                                return;
                            }

                            FirewallDb.getInstance().draftTable.remove(stack.pop());

                            controller.setProgress(++progress);
                        }
                    }

                    // Leaves selection mode and restarts the loader from just before the deleted
                    // range; a fromPos of 0 is clamped to position 0.
                    @Override
                    public void onBegin(final DialogUtils.ProgressController controller) {
                        super.onBegin(controller);
                        setMode(SelectionMode.Normal);

                        final Bundle bundle = new Bundle();
                        bundle.putInt("position", Math.max(0, fromPos - 1));

                        getLoaderManager().restartLoader(LOG_LOADER, bundle, GlobalConversationFragment.this);

                        // The search list is also refilled from the table off the UI thread,
                        // because it is not driven by the loader. It is swapped in on the UI
                        // thread, after selection mode has ended, and filtered again by the
                        // search text.
                        if (mSearchAdapter != null) {
                            ExExecutor.submitFixed(new Runnable() {

                                @Override
                                public void run() {
                                    final CursorAdapter<LogEntry> searchAdapter = mSearchAdapter;
                                    final LogEntryDao logs = FirewallDb.getInstance().draftTable;
                                    Config.isMmsAutoDownload();
                                    final ObservableCollection<LogEntry> all = logs.getAll("dateTime desc");
                                    ExFactory.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            searchAdapter.swapCollection(all, true);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, 500L, true);
    }

    /**
     * With no params, or no "position" key, the loader gets 7, which LogLoader raises to 10.
     */
    @Override
    public Loader<GroupList<LogEntry>> onCreateLoader(final int id, final Bundle params) {
        final LogLoader loader = new LogLoader(getActivity(), params != null ? params.getInt("position", 7) : 7);

        return loader;
    }

    /**
     * If any look-and-feel setting changed, a new EndlessAdapter and HeaderAdapter are built,
     * because the renderer and the dividers flag are fixed when they are created. Otherwise the
     * new groups are swapped into the existing adapter.
     */
    @Override
    public void onLoadFinished(final Loader<GroupList<LogEntry>> loader, final GroupList<LogEntry> items) {

        if (uiLafChanged()) {
            saveLafValues();

            final EndlessAdapter<GroupList.GroupAccess<LogEntry>> lma = mAdapter;
            mAdapter = new EndlessAdapter<GroupList.GroupAccess<LogEntry>>(getActivity(), new WrappedLogEntryRenderer());
            mAdapter.swapCollection(items);

            if (lma != null) {
                lma.hasStableIds();
            }

            final HeaderAdapter ha = new HeaderAdapter(getActivity(), mAdapter, HEADERS_RENDERER, mShowDividers);
            getListView().setAdapter(ha);
        } else {
            mAdapter.swapCollection(items, true);
        }

        // Restores the position saved in onPause or deleteSelected. The delete request is then
        // cleared, and normal mode is forced even if it is already set.
        restoreListViewPosition();
        mDeleteRequested = false;
        setMode(SelectionMode.Normal, true);
    }

    /**
     * Records the current settings so that uiLafChanged reports false until one of them changes
     * again.
     */
    private void saveLafValues() {
        mLafBaloonsIdx = Config.getBalloonsStyle();
        mLafPaddingIdx = Config.getLogsPaddingIndex();
        mLafColors = Config.isUseContactColors();
        mLafPictures = Config.isShowPicInLogs();
        mShowDividers = Config.isShowDividers();
        mTimeStamp = Config.getLogsTimeFormat();
    }

    /**
     * True when any of the six snapshot values differs from Config.
     */
    private boolean uiLafChanged() {
        return Config.getBalloonsStyle() != mLafBaloonsIdx || Config.getLogsPaddingIndex() != mLafPaddingIdx
                || Config.isUseContactColors() != mLafColors || Config.isShowPicInLogs() != mLafPictures
                || Config.isShowDividers() != mShowDividers || Config.getLogsTimeFormat() != mTimeStamp;
    }

    /**
     * Every mode change, forced or not, also turns the swipe listener on or off.
     */
    @Override
    public void setMode(final SelectionMode mode, final boolean force) {
        super.setMode(mode, force);
        mSwipeListener.setEnabled(mode != SelectionMode.MultiSelect);
    }

    /**
     * Forces normal mode, so no selection refers to the released data, and marks the adapter's
     * data invalid.
     */
    @Override
    public void onLoaderReset(final Loader<GroupList<LogEntry>> loader) {

        setMode(SelectionMode.Normal, true);

        mAdapter.hasStableIds();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Leaving the page ends any search so that the grouped list is shown when the page returns.
     */
    @Override
    public void onDeactivated() {
        super.onDeactivated();
        cancelSearch();
    }

    /**
     * A settings change made while the page was away triggers a reload with default params;
     * onLoadFinished then rebuilds the adapters.
     */
    @Override
    public void onActivated() {
        super.onActivated();
        if (uiLafChanged()) {
            if (getActivity() != null) {
                getLoaderManager().restartLoader(LOG_LOADER, null, this);
            }
        }
    }

    @Override
    public void onClick(final MenuItem item) {

        switch (item.getItemId()) {
            // Copies only the first selected item, or for grouped rows its key entry, and then
            // leaves selection mode.
            case R.id.menu_copy:
                if (Collections.unmodifiableCollection(getAdapter().selection).iterator().hasNext()) {

                    final LogEntry logEntry;

                    if (mSearchAdapter != null) {
                        logEntry = Collections.unmodifiableCollection(mSearchAdapter.selection).iterator().next();
                    } else {
                        GroupList.GroupAccess<LogEntry> item2 = Collections.unmodifiableCollection(mAdapter.selection).iterator().next();
                        logEntry = item2.getKey();
                    }

                    LogUtils.copyMessage(getActivity(), logEntry);
                }

                setMode(SelectionMode.Normal);
                break;

            // Delete and new message return early, so super.onClick is not called for them; the
            // cases that break fall through to super.onClick.
            case R.id.menu_delete:
                deleteSelected();
                return;

            case R.id.menu_new_message:
                getActivity().startActivity(ComposeMessageActivity.createIntent());
                return;

            case R.id.menu_search:
                // Toggles the filter edit: shows it when hidden and hides it when visible.
                showFilterEdit(filterEdit.getVisibility() != View.VISIBLE);
                break;

            case R.id.menu_select_all:
                if (getMode() == SelectionMode.MultiSelect) {
                    selectAll();
                }

                break;

            case R.id.menu_switch_log_ui:
                ((MainActivity) getBaseActivity()).showLogPage(0);
                break;
        }

        super.onClick(item);
    }

    /**
     * Toggles selection of all rows: selects everything, or clears the selection and leaves
     * multi-select mode if everything was already selected. The menu item then shows a check only
     * while all rows are selected.
     */
    private void selectAll() {
        if (!getAdapter().isAllSelected()) {
            getAdapter().selectAll();
            setSelectedCount(-1);
        }

        else {
            getAdapter().clearSelection();
            setMode(SelectionMode.Normal);
        }

        selectionBar.getMenu().findItem(R.id.menu_select_all).setCheckable(getAdapter().isAllSelected());
        selectionBar.getMenu().findItem(R.id.menu_select_all).setChecked(getAdapter().isAllSelected());
    }

    /* Searching */

    protected void onFilterTextChanged(final String query) {
        // Before the search adapter exists the text is not lost; it is applied when the adapter is
        // installed in showFilterEdit.
        if (mSearchAdapter != null) {
            mSearchAdapter.getConditionalFilter(false).filter(query);
        }
    }

    /**
     * Forwards every text change to the search filter.
     */
    private TextWatcher filterWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            super.afterTextChanged(s);
            onFilterTextChanged(s.toString());
        }
    };

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        // Restoring the view state must not trigger the filter
        filterEdit.removeTextChangedListener(filterWatcher);
        super.onViewStateRestored(savedInstanceState);
        filterEdit.addTextChangedListener(filterWatcher);
    }

    protected String getFilterText() {
        return filterEdit != null ? filterEdit.getText().toString() : null;
    }

    /**
     * Returns early when the edit is absent or already in the requested state. Adapters are
     * swapped only while the filter text is empty, so hiding the edit with text still typed keeps
     * the filtered search list on screen.
     */
    protected void showFilterEdit(final boolean show) {
        if (filterEdit == null || show == (filterEdit.getVisibility() == View.VISIBLE)) {
            return;
        }

        final String text = getFilterText();
        if (StringUtils.isEmpty(text)) {

            if (show) {
                // The flat list over the whole table is built off the UI thread and installed on
                // the UI thread.
                ExExecutor.submitFixed(new Runnable() {

                    @Override
                    public void run() {
                        final FragmentActivity activity = getActivity();
                        final LogEntryDao logs = FirewallDb.getInstance().draftTable;
                        Config.isMmsAutoDownload();
                        final ObservableCollection<LogEntry> cursor = logs.getAll("dateTime desc");
                        final CursorAdapter<LogEntry> searchAdapter = new CursorAdapter<LogEntry>(activity, cursor, new LogEntryRenderer());

                        ExFactory.post(new Runnable() {

                            @Override
                            public void run() {
                                // Installs the search adapter only if none exists yet and a search
                                // is still in progress, since the edit may have closed during the
                                // background load.
                                if (mSearchAdapter == null && isSearching()) {
                                    mSearchAdapter = searchAdapter;
                                    mSearchAdapter.getConditionalFilter(false).filter(getFilterText());

                                    // Filters with the current text at once, which may already be
                                    // non-empty, before showing the search list.
                                    getListView().setAdapter(new HeaderAdapter(getActivity(), mSearchAdapter, HEADERS_RENDERER, mShowDividers));
                                }
                            }
                        });
                    }
                });
            } else {
                // Closing with empty text returns to the grouped list and drops the search
                // adapter, so the other paths read mAdapter again.
                getListView().setAdapter(new HeaderAdapter(getActivity(), mAdapter, HEADERS_RENDERER, mShowDividers));
                mSearchAdapter = null;
            }
        }

        if (show) {
            filterEdit.setVisibility(View.VISIBLE);
            filterEdit.requestFocus();
            showKeyboard(true);
        } else {
            showKeyboard(false);
            filterEdit.clearFocus();
            filterEdit.setVisibility(View.GONE);
        }
    }

    /**
     * SHOW_FORCED opens the keyboard even without a user gesture; hiding uses the edit's window
     * token.
     */
    private void showKeyboard(final boolean show) {
        if (show) {
            mInputMethodManager.showSoftInput(filterEdit, InputMethodManager.SHOW_FORCED);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean usingActivation() {
        return true;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Any scroll movement closes the filter edit; if text is typed, the filtered results stay.
        if (scrollState != SCROLL_STATE_IDLE) {
            showFilterEdit(false);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        /* noop */
    }

    /**
     * A search counts as active while the edit is visible, or while any filter text remains after
     * the edit is hidden.
     */
    protected boolean isSearching() {
        return StringUtils.isNotEmpty(getFilterText()) || filterEdit != null && filterEdit.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true, consuming the back press, only when a search was active and has been closed.
     */
    @Override
    public boolean onBackPressed() {
        return cancelSearch();
    }

    public boolean cancelSearch() {
        if (isSearching()) {
            // Clearing the text first lets the following showFilterEdit call see empty text and
            // restore the grouped list.
            filterEdit.setText(""); // This will cancel filter
            // Making the edit visible keeps showFilterEdit(false) from returning early when the
            // edit was already hidden with text left in it.
            filterEdit.setVisibility(View.VISIBLE);
            showFilterEdit(false);
            return true;
        }

        return false;
    }
}
