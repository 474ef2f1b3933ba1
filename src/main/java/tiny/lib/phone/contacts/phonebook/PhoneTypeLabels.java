/*
 * Turns a Phone.TYPE_* constant into its label text. A static list of type constants, including
 * TYPE_CUSTOM, is filled once when the class is initialized.
 */
package tiny.lib.phone.contacts.phonebook;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

public final class PhoneTypeLabels {

    /**
     * List containing all phone types.
     */
    private static final ArrayList<Integer> typeIds = new ArrayList<Integer>();

    static {
	typeIds.add(Phone.TYPE_ASSISTANT);
	typeIds.add(Phone.TYPE_CALLBACK);
	typeIds.add(Phone.TYPE_CAR);

	typeIds.add(Phone.TYPE_COMPANY_MAIN);

	typeIds.add(Phone.TYPE_CUSTOM);

	typeIds.add(Phone.TYPE_FAX_HOME);
	typeIds.add(Phone.TYPE_FAX_WORK);
	typeIds.add(Phone.TYPE_HOME);
	typeIds.add(Phone.TYPE_ISDN);

	typeIds.add(Phone.TYPE_MAIN);

	typeIds.add(Phone.TYPE_MMS);
	typeIds.add(Phone.TYPE_MOBILE);
	typeIds.add(Phone.TYPE_OTHER);

	typeIds.add(Phone.TYPE_OTHER_FAX);
	typeIds.add(Phone.TYPE_PAGER);

	typeIds.add(Phone.TYPE_RADIO);
	typeIds.add(Phone.TYPE_TELEX);

	typeIds.add(Phone.TYPE_TTY_TDD);

	typeIds.add(Phone.TYPE_WORK);
	typeIds.add(Phone.TYPE_WORK_MOBILE);
	typeIds.add(Phone.TYPE_WORK_PAGER);
    }

    /**
     * Returns a type label from an id.
     */
    public static String getTypeLabel(int aType) {
	// getTypeLabelResource maps the constant to a string resource id. That id is then resolved
	// against the system Resources, not the app's own.
	return Resources.getSystem().getString(Phone.getTypeLabelResource(aType));
    }

}
