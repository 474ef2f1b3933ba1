/*
 * Auto-complete field for contacts that filters suggestions by name and fills in the chosen
 * contact's name. It does this by overriding the two hooks its number-matching parent reads while
 * building its adapter.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import fennevio.apps.security.firewall.ui.renderers.ContactNumberRenderer;

import tiny.lib.phone.contacts.phonebook.ContactBase;

/**
 * This class is a TextView with ability to auto complete contact name.
 */
public class ContactNameAutoCompleteTextView extends ContactNumberAutoCompleteTextView {
    public ContactNameAutoCompleteTextView(Context context) {
        super(context);
    }

    public ContactNameAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactNameAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the parent constructor before this class's own construction finishes, so it
     * returns a constant and uses no fields.
     */
    @Override
    protected ContactNumberRenderer.MatchMode getMatchFields() {
        return ContactNumberRenderer.MatchMode.Name;
    }

    @Override
    protected ContactBase.DisplayMode getToStringResult() {
        return ContactBase.DisplayMode.Name;
    }
}
