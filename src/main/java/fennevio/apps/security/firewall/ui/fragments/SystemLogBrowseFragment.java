/*
 * Lets the user pick a number from the merged call and SMS logs, with live text filtering.
 * onViewCreated attaches a CursorAdapter and starts loader 1, whose LogLoader builds a
 * CloseableMergedList of the call-log and SMS-log lists in the background, ordered by
 * logComparator. onLoadFinished swaps the result into the adapter and re-applies the current
 * filter text. A click returns either a matched contact's value or the raw number as the
 * activity's OK result and then finishes the activity.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fennevio.apps.security.firewall.ui.base.ClosableLoader;
import fennevio.apps.security.firewall.ui.base.CloseableMergedList;
import fennevio.apps.security.firewall.ui.base.SimpleTextWatcher;
import fennevio.apps.security.firewall.ui.renderers.LogNumberRenderer;

import java.util.Comparator;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExListFragment;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.utils.CallLogSorted;
import tiny.lib.phone.utils.SmsLogSorted;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorAdapter;
import tiny.lib.sorm.cursor.IndexedObservableCollection;
import tiny.lib.sorm.cursor.Queries;

@ExMapping(value = "R.layout.system_logs_fragment")
public class SystemLogBrowseFragment extends ExListFragment implements LoaderManager.LoaderCallbacks<ClosableCollection<LogEntry2>> {

    /**
     * Orders entries by date-time in ascending order, so 100 against 200 gives -1 and equal times
     * give 0. If either entry is null, the result is 1 when the second entry is null and -1
     * otherwise, so two nulls compare as 1.
     */
    private static final Comparator<LogEntry2> logComparator = new Comparator<LogEntry2>() {
        @Override
        public final int compare(final LogEntry2 logEntry, final LogEntry2 logEntry2) {
            if (logEntry == null || logEntry2 == null) {
                return (logEntry2 == null) ? 1 : -1;
            } else if (logEntry.getDateTime() == logEntry2.getDateTime()) {
                return 0;
            } else {
                return (logEntry.getDateTime() > logEntry2.getDateTime()) ? 1 : -1;
            }
        }
    };

    /**
     * Created in onViewCreated with no collection; it gets data only when the loader delivers.
     */
    private CursorAdapter<LogEntry2> adapter;

    @ViewId(value = "R.id.findNameEdit")
    public EditText filterEdit;

    @Override
    public void onLoadFinished(final Loader<ClosableCollection<LogEntry2>> loader, final ClosableCollection<LogEntry2> collection) {
        // The new collection is swapped in first, then filtered with whatever text is already
        // typed, then refreshed, so results that arrive late still respect the filter.
        adapter.swapCollection(collection);
        adapter.getConditionalFilter(false).filter(filterEdit.getText());
        adapter.refresh();
    }

    @Override
    public void onLoaderReset(final Loader<ClosableCollection<LogEntry2>> loader) {
        // Drops the adapter's collection when the loader resets.
        adapter.clearCollection();
    }

    /**
     * Re-filters after every edit. clearFilter removes this watcher before emptying the box, so
     * clearing the text does not filter through this path.
     */
    public TextWatcher filterWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            applyFilter(s.toString());
        }
    };

    private void applyFilter(String txt) {
        adapter.getConditionalFilter(false).filter(txt);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CursorAdapter<LogEntry2>(getActivity(), null, new LogNumberRenderer(7));
        getListView().setAdapter(adapter);
        // Loader id 1 has no special meaning here, because onCreateLoader ignores the id and
        // always builds a LogLoader.
        getLoaderManager().initLoader(1, null, this);

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves every editor action to the default handling.
                return false;
            }
        });
        filterEdit.addTextChangedListener(filterWatcher);

    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        final LogEntry2 logEntry = adapter.getItem(position);

        // Looks up a contact using the entry's formatted raw number as a lookup key.
        final PhoneBookContact contact = PhoneBookContact.fromLookupKey(logEntry.getNumberRawFormatted());

        if (contact != null) {
            // With a match, the result carries "contact_id", filled from contact.getNumberCount().
            // Without one, it carries the raw number under "number".
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("contact_id", contact.getNumberCount()));
        } else {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("number", logEntry.getNumberRawFormatted()));
        }

        getActivity().finish();
    }

    static final class LogLoader extends ClosableLoader {
        public LogLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            // Each source is wrapped as an identity list and the two are merged using
            // logComparator.
            final IndexedObservableCollection<LogEntry2> incoming = Queries.createIdentityList(new CallLogSorted());
            final IndexedObservableCollection<LogEntry2> outgoing = Queries.createIdentityList(new SmsLogSorted());
            return new CloseableMergedList<LogEntry2>(incoming, outgoing, logComparator);
        }
    }

    @Override
    public Loader<ClosableCollection<LogEntry2>> onCreateLoader(int id, Bundle args) {
        return new LogLoader(getActivity());
    }

    /**
     * Acts only while the filter box is visible: it clears the text and the adapter filter, hides
     * the box and keyboard, and returns true. Otherwise it returns false and changes nothing.
     */
    public final boolean clearFilter() {
        if (filterEdit.getVisibility() == View.VISIBLE) {
            filterEdit.removeTextChangedListener(filterWatcher);
            filterEdit.setText(null);
            applyFilter(null);
            filterEdit.setVisibility(View.GONE);
            setKeyboardVisible(false);
            return true;
        }
        return false;
    }

    public final void setKeyboardVisible(final boolean state) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (state) {
            // SHOW_FORCED asks for the soft keyboard even when the user has not focused the field.
            imm.showSoftInput(filterEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
        }
    }
}
