/*
 * Auto-complete field backed by a phonebook contact source and a CursorAdapter, which suggests
 * contacts as soon as one character is typed. Subclasses choose what to match and what text a
 * picked contact becomes through the two protected hooks. Every constructor reads those hooks
 * through setUpAdapter.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import fennevio.apps.security.firewall.ui.renderers.ContactNumberRenderer;

import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.phonebook.ContactBase;
import tiny.lib.phone.utils.PhoneBookUtils;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorAdapter;

/**
 * This class is a TextView with ability to auto complete contact name or phone.<br>
 */
public class ContactNumberAutoCompleteTextView extends AutoCompleteTextView {
    public CursorAdapter<Contact> adapter;
    private ClosableCollection<Contact> source;

    public ContactNumberAutoCompleteTextView(Context context) {
        super(context);
        setUpAdapter();
    }

    public ContactNumberAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpAdapter();
    }

    public ContactNumberAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpAdapter();
    }

    /**
     * Runs inside each constructor, so overrides of getToStringResult and getMatchFields are
     * called before any subclass fields are set.
     */
    private void setUpAdapter() {
        setThreshold(1);

        source = PhoneBookUtils.createContactSource(getToStringResult());
        adapter = new CursorAdapter<>(getContext(), source, new ContactNumberRenderer(getMatchFields()), (byte) 0);

        setAdapter(adapter);
    }

    /**
     * replaceText sets the text, and dismissDropDown then closes any suggestion list so the new
     * value shows without a dropdown.
     */
    public void setTextUnFiltered(CharSequence text) {
        replaceText(text);
        dismissDropDown();
    }

    protected ContactNumberRenderer.MatchMode getMatchFields() {
        return ContactNumberRenderer.MatchMode.Number;
    }

    protected ContactBase.DisplayMode getToStringResult() {
        return ContactBase.DisplayMode.Number;
    }
}
