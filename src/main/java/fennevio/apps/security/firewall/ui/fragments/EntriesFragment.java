/*
 * Shows the firewall's entries, loaded from FirewallDb by EntriesLoader through the support
 * LoaderManager, and lets the user add, edit, search, swipe, link and delete them. Each load goes
 * through onCreateLoader into onLoadFinished, which swaps the collection into the shared
 * CursorAdapter and reapplies the text in filterEdit. Adding, linking and deleting all end by
 * restarting ENTRY_LOADER. Other screens are opened with startActivityForResult, and their results
 * return through onActivityResult, keyed on the REQUEST_* codes. A long press switches the
 * inherited SelectionMode to MultiSelect, where taps toggle selection, swipes are blocked, and
 * delete and link work on mAdapter.selection inside DialogUtils progress tasks.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.phone.LogEntryCallback;
import fennevio.apps.security.firewall.phone.PhoneLogger;
import fennevio.apps.security.firewall.ui.EntrySetupActivity;
import fennevio.apps.security.firewall.ui.SystemLogsActivity;
import fennevio.apps.security.firewall.ui.base.BackPressHandler;
import fennevio.apps.security.firewall.ui.base.ClosableLoader;
import fennevio.apps.security.firewall.ui.base.CompositeScrollListener;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment;
import fennevio.apps.security.firewall.ui.base.SessionWatcher;
import fennevio.apps.security.firewall.ui.base.SimpleTextWatcher;
import fennevio.apps.security.firewall.ui.renderers.ContactRenderer;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorAdapter;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.ui.widget.ActionBarView;

@ExMapping(layout = "R.layout.entries_fragment")
public class EntriesFragment extends ExMultiSelectFragment implements LoaderManager.LoaderCallbacks<ObservableCollection<Entry>>, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, BackPressHandler, ActivityListener, EventBus.EventListener {

    private static final String TAG = "";

    /**
     * The request codes must stay distinct, because onActivityResult tells the returning screens
     * apart only by comparing requestCode against each of them.
     */
    private static final int REQUEST_PICK_CONTACT = 0xFF01;
    private static final int REQUEST_EDIT_ENTRY = 0xFF02;
    private static final int REQUEST_PICK_CONTACT_FROM_LOGS = 0xFF04;
    private int REQUEST_ADD_CONTACT = 0xFF03;

    /** Renderer */
    private ContactRenderer<Entry> mEntryRenderer;
    /** List adapter */
    private CursorAdapter<Entry> mAdapter;

    /**
     * This field is read in onViewCreated, onViewStateRestored and the search helpers.
     * getFilterText and showFilterEdit still check it for null because they can run when no view
     * is bound.
     */
    @ViewId (id = "R.id.findNameEdit")
    EditText filterEdit;

    /**
     * Entries Loader
     */
    static final class EntriesLoader extends ClosableLoader{
        /**
         * Only the context is passed on. Every load runs the same whole-table query, so loader
         * arguments have no effect on what is loaded.
         */
        public EntriesLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            // Asks the entries table for all rows, passing "numberName" as the query's first
            // argument and null as its second. The result reaches onLoadFinished, which hands it
            // to the adapter.
            return FirewallDb.getInstance().entries.query("numberName", null);
        }
    }

    @Override
    public ExArrayAdapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onSelectItems(int position, boolean checked) {
        // When the last checked item is unchecked, the fragment leaves multi-select on its own, so
        // the selection bar never stays open with nothing selected.
        if (0 == this.mAdapter.getSelectedCount()) {
            setMode(SelectionMode.Normal);
        }
    }

    /** Constructor */
    public EntriesFragment() {}
    /** Constructor ex*/
    public EntriesFragment(Bundle arguments) {
        super(arguments);
    }

    /** Initialize */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must be set before showKeyboard runs, because showKeyboard uses it without a null
        // check.
        mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // After recreation the saved state takes the place of the fragment arguments. This Bundle
        // is only passed to initLoader, and EntriesLoader ignores it.
        final Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        initActionBar();

        // An empty entries table gets the showcase anchored on the add action. Otherwise the swipe
        // showcase is shown with no anchor view.
        if(FirewallDb.getInstance().entries.size() == 0){
            showAddContactShowcase();
        }else{
            showSwipeContactShowcase();
        }
        
        getListView().setOnItemLongClickListener(this);

        // The adapter is built and the loader started only when the fragment is not yet resumed.
        // The renderer is created once and reused whenever the adapter is rebuilt.
        if (!isResumed()) {
            this.mAdapter = new CursorAdapter<Entry>(getActivity(), null, null==this.mEntryRenderer ?
                    (this.mEntryRenderer = new ContactRenderer<Entry>()) : this.mEntryRenderer);

            getListView().setAdapter(this.mAdapter);
            // initLoader reuses a loader that already exists for ENTRY_LOADER. Later code uses
            // restartLoader instead, so that it forces a fresh query after the database has
            // changed.
            getLoaderManager().initLoader(ENTRY_LOADER, args, this);
        }

        // Events named "EVENT_CONTACT_CHANGED" are delivered to onEvent. The "AddEventFormEntries"
        // branch there is handled by the same method.
        EventBus.getInstance().addListener(this, false, "EVENT_CONTACT_CHANGED", EventBus.NO_NAMES);
    }

    private void showAddContactShowcase() {
        final com.c.a.a.b_2.a_2 am = new com.c.a.a.b_2.a_2();
        am.f = true;
        am.d = 1;
        am.c = FirewallLevels.ADD_CONTACT_SHOWCASE;
        am.g = 9;
        am.h = 12;
        am.e = R.id.showcaseView;
        am.i = 0x90000000;
        // The showcase returned here is kept in mShowcase, and the menu_add branch of onClick
        // calls it.
        mShowcase = com.c.a.a.b_2.a(this.actionBar.getActionView(R.id.menu_add), getActivity(),
                getString(R.string.showcaseTitleAddContact),
                getString(R.string.showcaseDescAddContact), am);
    }

    private void showSwipeContactShowcase() {
        final com.c.a.a.b_2.a_2 am = new com.c.a.a.b_2.a_2();
        am.f = true;
        am.d = 1;
        am.c = FirewallLevels.SWIPE_CONTACT_SHOWCASE;
        am.g = 11;
        am.h = 12;
        am.e = R.id.showcaseView;
        am.i = 0x90000000;
        am.j = true;

        // This call passes null as its first argument, where the add showcase passes the add
        // action view.
        mShowcase = com.c.a.a.b_2.a(null, getActivity(),
                getString(R.string.showcaseTitleSwipeContact),
                getString(R.string.showcaseDescSwipeContact), am);
    }

    private SwipeDismissTouchListener mSwipeListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only left swipes are handled. A swipe does not remove the row: it toggles the entry's
        // inSweepMode flag and saves the entry.
        mSwipeListener = new SwipeDismissTouchListener(getListView(),
                SwipeDismissTouchListener.SwipeMode.Left, new SwipeDismissTouchListener.SwipeCallbacks(){
            @Override
            public void onDismiss(final ListView view, int position) {
                final Entry e = mAdapter.getItem(position);

                // Switching sweep mode on goes through showSweepModeDialog. The callback ignores
                // which button was pressed, so any button toggles the flag. Switching it off
                // happens at once, with no dialog.
                if (!e.inSweepMode) {
                    showSweepModeDialog(view.getContext(), new DialogUtils.ButtonCallback() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which, View view) {
                            e.inSweepMode = !e.inSweepMode;
                            e.save();
                        }

                    });
                }else{
                    e.inSweepMode = !e.inSweepMode;
                    e.save();
                }
            }

            @Override
            public boolean canDismiss() {
                // Swipes are refused while items are being selected, so a drag in multi-select
                // never toggles sweep mode.
                return getMode() != SelectionMode.MultiSelect;
            }
        });

        getListView().setOnTouchListener(mSwipeListener);
        // The list accepts only one scroll listener, so CompositeScrollListener feeds both the
        // swipe helper and this fragment's onScrollStateChanged, which hides the search box.
        getListView().setOnScrollListener(new CompositeScrollListener(mSwipeListener.makeScrollListener(), this));

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action closes the search box but keeps its text, so the
                // filter stays applied. Any other action returns false and is left to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    showFilterEdit(false);
                    return true;
                }

                return false;
            }
        });
    }


    private static final int ENTRY_LOADER = 1;

    /** On activity result */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // addFromContacts disables the session watcher before opening the contact picker. The
        // watcher is turned back on 3000 ms after any activity result, including results that
        // match no request code.
        ExFactory.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionWatcher.Holder.INSTANCE.enable();
            }
        }, 3000L);
        // A contact picked from the phone book is not stored here. Its lookup URI is handed to
        // EntrySetupActivity, and that result returns as REQUEST_ADD_CONTACT.
        if (REQUEST_PICK_CONTACT==requestCode && Activity.RESULT_OK==resultCode && null!=data && null!=data.getData()) {
            // Add contact from phone book
            startActivityForResult(EntrySetupActivity.newLinkFromLookupIntent(data.getData()), REQUEST_ADD_CONTACT);

        } else if (REQUEST_EDIT_ENTRY == requestCode) {
            if (this.mAdapter != null) {
                // After an edit, the adapter is only redrawn and no new query is made. A canceled
                // edit takes the same path.
                this.mAdapter.notifyDataSetChanged();
            }
        }else if(REQUEST_ADD_CONTACT == requestCode){
            // The loader is restarted whatever the result code, so a canceled add still reloads
            // the list.
            getLoaderManager().restartLoader(ENTRY_LOADER, getArguments(), this);
        }else if(REQUEST_PICK_CONTACT_FROM_LOGS == requestCode && Activity.RESULT_OK == resultCode && data != null){
            // When the logs screen returns both extras, "contact_id" wins over "number". When it
            // returns neither, nothing happens. The default 0 is used only if the extra is present
            // but not an int.
            if(data.hasExtra("contact_id")){
                startActivityForResult(EntrySetupActivity.newLinkFromContactIntent(data.getIntExtra("contact_id", 0)), REQUEST_ADD_CONTACT);
            }else if(data.hasExtra("number")){
                startActivityForResult(EntrySetupActivity.newLinkFromNumberIntent(data.getStringExtra("number")), REQUEST_ADD_CONTACT);
            }
        }

    }

    /** On destroy view */
    @Override
    public void onDestroyView() {
        // The adapter is released before super.onDestroyView.
        if (null != this.mAdapter) {
            this.mAdapter.release();
        }
        super.onDestroyView();
    }

    /** On list item click */
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        if (getMode() == SelectionMode.MultiSelect) {
            // In multi-select a tap toggles the row. For example, tapping a checked row calls
            // selectItem(position, false), and onSelectItems then drops back to Normal if that was
            // the last checked row.
            boolean isChecked = this.mAdapter.isPositionSelected(position);

            selectItem(position, !isChecked);

            return;
        }

        // The entry's database id is passed to the edit screen. The result returns as
        // REQUEST_EDIT_ENTRY, which only refreshes the adapter.
        startActivityForResult(EntrySetupActivity.newEditIntent(this.mAdapter.getItem(position).getId()), REQUEST_EDIT_ENTRY);
    }

    private void addFromLogs() {
        // The logs screen returns either a contact id or a raw number, and onActivityResult
        // handles both under REQUEST_PICK_CONTACT_FROM_LOGS.
        startActivityForResult(SystemLogsActivity.createIntent(), REQUEST_PICK_CONTACT_FROM_LOGS);
    }

    /** Add from contacts */
    private void addFromContacts() {
        // Disable session watcher
        SessionWatcher.getInstance().disable();
        // Start pick activity
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
    }

    /**
     * There are three paths. With (false, false), only each entry's draft logs are deleted. With
     * (true, true), entries that were removed from the phone book are written back to contacts and
     * their logs are exported before deletion. With export false and justDelete true, only the
     * write-back happens. Every path ends by removing the entries themselves.
     */
    private void deleteEntries(final boolean export, final boolean justDelete) {
        // Checked items, copied on the UI thread before the task starts into a fixed list, so all
        // passes of runTask work on the same entries even though onAbort clears the selection.
        final ArrayList<Entry> toDeleteList = new ArrayList<>(mAdapter.selection);

        final DialogUtils.ProgressTask task = new DialogUtils.ProgressTask() {
            @Override
            public void onAbort(DialogUtils.ProgressController ctrl) {
                super.onAbort(ctrl);

                // Leaves multi-select and clears the selection. toDeleteList was copied
                // beforehand, so the task still sees every entry that was checked.
                setMode(SelectionMode.Normal, true);
            }

            @Override
            public void onBegin(DialogUtils.ProgressController ctrl) {
                super.onBegin(ctrl);

                if (export) {
                    Toast.makeText(AppResources.context, R.string.msgContactExported, Toast.LENGTH_SHORT).show();
                }

                try {
                    // restartLoader is wrapped so that a failure, for example when the fragment is
                    // no longer attached, only logs a warning and does not break the task.
                    getLoaderManager().restartLoader(ENTRY_LOADER, getArguments(), EntriesFragment.this);
                } catch (Exception e) {
                    TinyLog.warn("", "onDone()", e, new Object[0]);
                }
            }

            @Override
            public void runTask(final DialogUtils.ProgressController ctrl) {
                ctrl.setIndeterminate(true);

                // On the plain-delete path the bar tracks entries: with 3 selected, max is 3 and
                // each removed batch of draft logs advances it by one.
                if(!export && !justDelete){
                    ctrl.setMax(toDeleteList.size());
                    ctrl.setIndeterminate(false);

                    for (Entry entry : toDeleteList) {
                        FirewallDb.getInstance().draftTable.whereContact(entry.getId(), new EventType[0]).delete();

                        ctrl.incrementProgress();
                    }
                }else{
                    ctrl.setMessage(getString(R.string.msgProgressExportLogs));

                    for (Entry entry : toDeleteList) {
                        // If removing contact was deleted from phonebook
                        if(entry.contactDeletedFromPB){
                            // Entries whose contact is gone from the phone book are written back
                            // to contacts, whether or not their logs are exported.
                            ContactUtils.exportToContacts(entry);
                        }
                        // If user selected to export this contact
                        if (export) {
                            // Get phone logger
                            final PhoneLogger log = PhoneLogger.LoggerHolder.getInstance();
                            // Prepare progress listener
                            PhoneLogger.ProgressListener progListener = new PhoneLogger.ProgressListener() {
                                @Override
                                public void onProgress(int count) {
                                    ctrl.setProgress(count);
                                }

                                @Override
                                public void onError(int errorOrTotal) {
                                    // The onError callback is used as the way to report the total:
                                    // it sets the bar's max from the log count, so the onProgress
                                    // counts show as a fraction of that total.
                                    ctrl.setMax(errorOrTotal);
                                    ctrl.setIndeterminate(false);
                                }

                                @Override
                                public void onDone() {
                                    ctrl.setIndeterminate(true);
                                }
                            };

                            // Get all log entries for this entry
                            ClosableCollection<LogEntry> logs = FirewallDb.getInstance().draftTable.forContact(entry.getId(), null, new EventType[0]);

                            // Report total count
                            progListener.onError(logs.size());
                            // Process each log entry
                            logs.forEach(new LogEntryCallback(log, progListener));
                            // Release collection
                            logs.close();

                            // Now delete all logs for this entry
                            FirewallDb.getInstance().draftTable.whereContact(entry.getId(), new EventType[0]).delete();

                            // Tell listeners we have done.
                            progListener.onDone();
                        }
                    }
                }

                // Before removal the bar is reset to 0 and the message changes. The entries are
                // then removed one by one, advancing the bar once per entry.
                ctrl.setProgress(0);
                ctrl.setMessage(getString(R.string.msgDeleteProgress));

                for (Entry entry : toDeleteList) {
                    FirewallDb.getInstance().entries.remove(entry);
                    ctrl.incrementProgress();
                }
            }
        };

        // Export and write-back touch SMS, call logs and contacts, so every listed permission must
        // be granted first. If any is refused, nothing is deleted and the selection stays as it
        // was.
        if(export || justDelete){
            PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    if(allGranted)
                        DialogUtils.showProgressTimed(R.string.titleProgressWorking, R.string.msgDeleteProgress, false, task, 500L);
                }
            }, "android.permission.SEND_SMS", "android.permission.READ_SMS", PermissionUtils.WRITE_SMS, "android.permission.WRITE_CONTACTS",
                    "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS");
        }else{
            // Show progress
            DialogUtils.showProgressTimed(R.string.titleProgressWorking, R.string.msgDeleteProgress, false, task, 500L);
        }
    }

    /** Deletes selected entry */
    private void deleteSelected() {
       final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button runs the export path and the neutral button runs the
                // drafts-only delete. Any other button, such as cancel, does nothing and leaves
                // the selection intact.
                if(DialogInterface.BUTTON_POSITIVE == which){
                    deleteEntries(true, true);
                }else if(DialogInterface.BUTTON_NEUTRAL == which){
                    deleteEntries(false, false);
                }
            }
        };

        DialogUtils.createDialogWithTitleAndMessage(R.string.appName, R.string.msgExportLogsConfirm, listener, new int[]{R.string.export, R.string.cancel, R.string.justDelete}).show();
    }

    /** Initialize actionbar */
    @Override
    public void onInitActionBar(ActionBarView actionBar, ActionBarView selectionBar) {
        super.onInitActionBar(actionBar, selectionBar);

        if (null != actionBar) {
            actionBar.setOnIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the logo hands control to the host activity's onUiReady.
                    getBaseActivity().onUiReady();
                }
            });

            actionBar.setIcon(R.drawable.ic_ab_logo);
            actionBar.setIconClickable(true);
            actionBar.setIconVisible(true);
            actionBar.setTitleVisible(false);
            actionBar.setMenu(R.menu.entries_activity);
            // This fragment handles the normal and selection menus alike through
            // onClick(MenuItem), which switches on the item id.
            actionBar.setOnActionClickListener(this);
        }

        if (null != selectionBar) {
            selectionBar.setMenu(R.menu.entries_activity_ms);
            selectionBar.setOnActionClickListener(this);
            selectionBar.setTitleVisible(false);
            selectionBar.setIconClickable(true);
            selectionBar.setIcon(R.drawable.btn_ab_select_done);
            selectionBar.setIconText("");
            selectionBar.setOnIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection bar's icon acts as Done and leaves multi-select.
                    setMode(SelectionMode.Normal);
                }
            });
        }
    }

    private void linkContacts() {
        DialogUtils.showProgressTimed(R.string.titleProgressWorking,
                R.string.msgLinkingContacts, false, new DialogUtils.ProgressTask(){

            @Override
            public void onBegin(DialogUtils.ProgressController ctrl) {
                super.onBegin(ctrl);
            }

            @Override
            public void runTask(final DialogUtils.ProgressController ctrl) {
                // This is a read-only view of the adapter's live selection, not a copy. If fewer
                // than two entries are selected, the task returns early without posting, so the
                // selection and the mode stay as they were.
                Collection<Entry> toLink = Collections.unmodifiableCollection(mAdapter.selection);
                List<Entry> entriesToRemove = new ArrayList<>();

                if(toLink.size() < 2){
                    return;
                }
                Iterator<Entry> iter = toLink.iterator();

                // The first selected entry receives the numbers and logs of the others
                final Entry first = iter.next();

                while(iter.hasNext()){
                    Entry e = iter.next();

                    entriesToRemove.add(e);

                    if(e.getPhoneNumbers().size() > 0){
                        for(PhoneNumberEntry phe : e.getPhoneNumbers()){
                            // Numbers are compared in their raw formatted form, so the same digits
                            // written differently in two entries count as one.
                            if (!first.hasNumber(phe.getNumberRawFormatted())){
                                first.addNumber(phe);
                            }
                        }
                    }
                }

                for(Entry e : entriesToRemove){
                    ObservableCollection<LogEntry> logEntries = FirewallDb.getInstance().draftTable.forContact(e._id, null, new EventType[0]);
                    // The bar is reset for each merged entry, so it shows progress through the
                    // current entry's logs only, not through the whole merge.
                    ctrl.setMax(logEntries.size());
                    ctrl.setProgress(0);

                    logEntries.map(new FunctionalTypes.Transformer() {
                        @Override
                        public Object transform(Object input) {
                            // The transform returns its input unchanged, so the chain simply
                            // visits every log entry of the merged contact.
                            return (LogEntry) input;
                        }
                    }).forEach(new FunctionalTypes.Consumer() {
                        @Override
                        public void accept(Object input) {
                            LogEntry logEntry = (LogEntry) input;
                            // Each log is pointed at the surviving entry's _id before its source
                            // entry is removed, so no log is left referring to a deleted entry.
                            logEntry.contactId = first._id;
                            logEntry.save();
                            ctrl.incrementProgress();
                        }
                    });
                    logEntries.close();
                }

                for(Entry e : entriesToRemove){
                    // Entries are removed only after all of their logs have been moved.
                    FirewallDb.getInstance().entries.remove(e);
                }

                // The mode change and the loader restart are posted with ExFactory.post, which is
                // where the list is refreshed after the merge.
                ExFactory.post(new Runnable(){

                    @Override
                    public void run() {
                        setMode(SelectionMode.Normal);
                        getLoaderManager().restartLoader(ENTRY_LOADER, getArguments(), EntriesFragment.this);
                    }

                });
            }

        }, 200L);
    }

    @Override
    public void selectItem(int item, boolean checked) {
        super.selectItem(item, checked);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void showSelBar(){
        if(mAdapter != null){
            // Shows the selected count, formatted with R.string.formatSelected, on the selection
            // bar's icon before the bar is shown.
            selectionBar.setIconText(getString(R.string.formatSelected, mAdapter.getSelectedCount()));
            showSelectionBar();
        }
    }

    /** Create loader */
    @Override
    public Loader<ObservableCollection<Entry>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. This fragment only ever uses the single ENTRY_LOADER.
        return new EntriesFragment.EntriesLoader(getActivity());
    }

    /** Loader finished */
    @Override
    public void onLoadFinished(Loader<ObservableCollection<Entry>> loader, ObservableCollection<Entry> collection) {
        // After each swap the current search text is reapplied, so a reload after an add or delete
        // keeps the list filtered the same way.
        mAdapter.swapCollection(collection);
        getAdapter().getFilter().filter(getFilterText());
    }

    /** On loader reset */
    @Override
    public void onLoaderReset(Loader<ObservableCollection<Entry>> loader) {
        // Selection is cleared first, because selected positions would point into the collection
        // that is about to be released.
        setMode(SelectionMode.Normal, true);
        mAdapter.release();
        mAdapter.notifyDataSetInvalidated();
    }

    /** On menu item click */
    @Override
    public void onClick(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_search:
                // The search action toggles the box: it opens when hidden and closes when visible,
                // and closing keeps the text.
                showFilterEdit(filterEdit.getVisibility() != View.VISIBLE);
                break;
            case R.id.menu_add_from_contacts:
            {
                // The contact picker is opened only once READ_CONTACTS is granted. If it is
                // refused, nothing happens.
                PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        if(allGranted)
                            addFromContacts();
                    }
                }, "android.permission.READ_CONTACTS");

            }break;
            case R.id.menu_add_from_logs:
                addFromLogs();
                break;
            case R.id.menu_add:
                // Only the showcase object is called here. Adding itself goes through the separate
                // add menu items.
                if(mShowcase != null)
                    mShowcase.a();
                break;
            case R.id.menu_select_all:
                // Select-all is ignored outside multi-select.
                if(getMode() == SelectionMode.MultiSelect){
                    selectAll();
                }
                break;
            case R.id.menu_add_number:
                startActivityForResult(EntrySetupActivity.newIntent(), REQUEST_ADD_CONTACT);
                break;
            case R.id.menu_delete:
                deleteSelected();
                break;
            case R.id.menu_link:
                linkContacts();
                break;
            default:
                break;
        }
    }

    private void selectAll() {
        // Acts as a toggle. When some rows are unchecked, all are checked and the bar count is
        // set. When all are already checked, the selection is cleared and the fragment leaves
        // multi-select.
        if(!mAdapter.isAllSelected()){
            mAdapter.selectAll();
            setSelectedCount(mAdapter.getCount());
        }else{
            mAdapter.clearSelection();
            setMode(SelectionMode.Normal);
        }
    }

    private com.c.a.a.b_2 mShowcase;

    @Override
    public void onSelectionChanged() {
        // Linking needs at least two entries, so the link action shows from two selections upward
        // and hides at exactly one. At zero it is left as it was, since onSelectItems is already
        // leaving multi-select.
        if( mAdapter.getSelectedCount() > 1 ){
            selectionBar.getMenu().findItem(R.id.menu_link).setVisible(true);
        }else if( 0 != mAdapter.getSelectedCount()){
            selectionBar.getMenu().findItem(R.id.menu_link).setVisible(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the same touch does not also trigger
        // onListItemClick.
        setMode(SelectionMode.MultiSelect);
        selectItem(position, true);
        return true;
    }

    private void showSweepModeDialog(Context context, final DialogUtils.ButtonCallback callback) {
        // Once the user has ticked the dialog's checkbox, the dialog is skipped and the callback
        // gets BUTTON_POSITIVE with a do-nothing DialogInterface and a null view. Callers must
        // therefore not rely on that view.
        if (Config.isSweepModeDialogDisabled()) {
            callback.onButtonClick(new DialogInterface() {
                @Override
                public void cancel() {}
                @Override
                public void dismiss() {}
            }, DialogInterface.BUTTON_POSITIVE, null);
            return;
        }

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.one_time_dialog, null, false);

        ((TextView)dialogView.findViewById(R.id.text)).setText(R.string.msgSweepModeForContact);

        DialogUtils.attachButtons(new AlertDialog.Builder(context).setTitle(R.string.titleSweepMode).create(), dialogView, new DialogUtils.ButtonCallback() {
            @Override
            public void onButtonClick(DialogInterface dialog, int buttonTag, View button) {
                // Whatever the checkbox shows when the button is pressed is saved, so leaving it
                // unticked keeps the dialog coming back next time.
                Config.setSweepModeDialogDisabled(((Checkable)dialogView.findViewById(R.id.otCheck)).isChecked());
                callback.onButtonClick(dialog, buttonTag, button);
            }
        }, new int[]{R.string.understand}).show();
    }

    @Override
    public void onEvent(final String event, Object... params) {
        if(event.equals("EVENT_CONTACT_CHANGED")) {
            // Contact changes need no handling here
        }else if(event.equals("AddEventFormEntries")){
            TinyLog.debug("Entry added");

            // The refresh is posted with ExFactory.post, and the adapter is checked for null
            // because the event can arrive after the view's adapter is gone.
            ExFactory.post(new Runnable() {
                @Override
                public void run() {
                    if(mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            });

        }else{
            // Events other than the two named here go to the base class.
            super.onEvent(event, params);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The watcher is detached while the framework restores the box's text, so that restoring
        // does not start a filter pass. onLoadFinished applies the restored text once data
        // arrives.
        filterEdit.removeTextChangedListener(filterWatcher);
        super.onViewStateRestored(savedInstanceState);
        filterEdit.addTextChangedListener(filterWatcher);
    }

    protected String getFilterText() {
        if (this.filterEdit != null) {
            return this.filterEdit.getText().toString();
        } else
            return null;
    }

    protected void onFilterTextChanged(String query) {
        // Filtering goes through the adapter's Filter on every text change. Clearing the text
        // filters with an empty query.
        getAdapter().getFilter().filter(query);
    }

    protected void showFilterEdit (boolean show) {
        if (filterEdit == null)
            return;

        // Does nothing when the box is already in the requested state, so repeated calls from
        // scrolling or Done are harmless.
        if (show == (filterEdit.getVisibility() == View.VISIBLE))
            return;

        if (show) {
            filterEdit.setVisibility(View.VISIBLE);
            filterEdit.requestFocus();
            // The box is focused before the keyboard is shown, so the keyboard attaches to it.
            // When hiding, the keyboard goes first and the box is then removed.
            showKeyboard(true);
        } else {
            showKeyboard(false);
            filterEdit.clearFocus();
            filterEdit.setVisibility(View.GONE);
        }
    }

    private InputMethodManager mInputMethodManager;

    private TextWatcher filterWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Every edit, including the setText("") in cancelSearch, runs a new filter pass.
            onFilterTextChanged(s.toString());
        }
    };

    private void showKeyboard(boolean show){
        if(show){
            // SHOW_FORCED is used so the keyboard opens even though the focus came from code and
            // not from a tap.
            mInputMethodManager.showSoftInput(filterEdit, InputMethodManager.SHOW_FORCED);
        }else{

            mInputMethodManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Any scrolling, whether by drag or fling, closes the search box but keeps the filter
        // text.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            showFilterEdit(false);
        }
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        // Leaving this screen clears any search, so coming back shows the full list.
        cancelSearch();
    }

    protected boolean isSearching() {
        // Searching counts as a non-empty filter or a visible box. A hidden box that still holds
        // text counts too.
        return StringUtils.isNotEmpty((CharSequence) getFilterText()) ||
                (this.filterEdit != null && this.filterEdit.getVisibility() == View.VISIBLE);
    }

    public boolean cancelSearch() {
        if (isSearching()) {
            // The text is cleared before the box is hidden. The watcher then filters with an empty
            // query, which brings the full list back.
            this.filterEdit.setText("");
            showFilterEdit(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The first back press closes an open search and is consumed. Without a search, it returns
        // false so back works as usual.
        return cancelSearch();
    }

    @Override
    public boolean usingActivation() {
        return true;
    }

}
