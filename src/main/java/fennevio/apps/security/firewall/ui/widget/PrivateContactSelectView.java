/*
 * Spinner listing the phone numbers of one Entry stored in FirewallDb. setNumbers stores the entry
 * and calls loadNumbers, which queries entries ordered by numberName, gathers every number into
 * the list behind a new adapter, and then installs that adapter. restoreSelection selects the
 * number of the newest draftTable row for the contact unless setSelectedNumber has already made a
 * choice. numbers and userSelected are shared by these methods, so setNumbers must run before
 * either selection method.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.ui.renderers.ContactNumberRenderer;
import fennevio.apps.security.firewall.ui.renderers.EntryNumberRenderer;

import java.util.ArrayList;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.Queries.QueryBuilder;

public class PrivateContactSelectView extends Spinner {
    public Entry entry;
    public ExArrayAdapter<PhoneNumberEntry> adapter;
    private ArrayList<PhoneNumberEntry> numbers;
    private boolean userSelected;

    public PrivateContactSelectView(Context context) {
        super(context);
    }

    public PrivateContactSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivateContactSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void restoreSelection() {
        // Any exception from the draft lookup is ignored, and the current selection is kept.
        try {
            if (!userSelected)
                setSelection(getLatestSelection());
        } catch (final Exception ignored) {
        }
    }

    public void setNumbers(Entry entry) {
        this.entry = entry;
        loadNumbers();
        setAdapter(adapter);
    }

    public final void loadNumbers() {

        numbers = new ArrayList<>();

        // With a null entry, a null filter string and a single null argument are passed.
        QueryBuilder qBuilder = FirewallDb.getInstance()
                .entries.query()
                .whereFormatted(entry != null ? "_id = ?" : null, new Object[0])
                .withArgs(new String[]{entry != null ? Integer.toString(entry.getId()) : null});
        qBuilder.orderBy = "numberName";

        ClosableCollection collection = qBuilder.iterate();
        collection.forEach(new FunctionalTypes.Consumer() {
            @Override
            public void accept(Object o) {
                Entry entry = (Entry) o;
                numbers.addAll(entry.getNumbers());
            }
        });
        // The collection is closed after the list is filled and before the adapter is built over
        // it.
        collection.close();

        adapter = new ExArrayAdapter<>(getContext(), numbers, new EntryNumberRenderer(ContactNumberRenderer.MatchMode.NameAndNumber), (byte) 0);
    }

    private int getLatestSelection() {
        int pos = 0;

        QueryBuilder qBuilder = FirewallDb.getInstance()
                .draftTable.query()
                .whereFormatted(entry != null ? "contactId = ?" : null, new Object[0])
                .withArgs(new String[]{entry != null ? Integer.toString(entry.getId()) : null});
        // Sorting newest first with a limit of one makes first() return the most recent draft for
        // the contact.
        qBuilder.orderBy = "dateTime desc";
        qBuilder.limit = 1;

        LogEntry lEntry = (LogEntry) qBuilder.first();
        if (lEntry != null) {
            // Returns the index of the first number equal to that draft, or 0 when there is no
            // draft or no match. For example, with three numbers and a draft for a number not in
            // the list, the result is 0.
            for (int i = 0; i < numbers.size(); i++) {
                if (numbers.get(i).isEqual(lEntry)) {
                    pos = i;
                    break;
                }
            }
        }

        return pos;
    }

    public void setSelectedNumber(PhoneNumberEntry pe) {
        // indexOf relies on PhoneNumberEntry.equals. An unknown number changes nothing. A match
        // sets userSelected, which stops later restoreSelection calls from overriding the choice.
        final int  selPos = numbers.indexOf(pe);
        if(selPos != -1)
        {
            setSelection(selPos);
            userSelected = true;
        }
    }
}
