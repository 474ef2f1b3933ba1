package tiny.lib.phone.contacts.phonebook;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;

/**
 * This class represents a phone number taken from the phone book.
 */
public final class CursorPhoneNumber implements PhoneNumberEntry {

    /**
     * These defaults remain when the row's number is empty: id 0, type 0, and null number and
     * label.
     */
    private int id = 0;
    private String rawFormattedNumber;
    private String formattedNumber;
    private String number;

    /**
     * Value of the Phone.TYPE_* constant.
     */
    public int type = 0;

    /**
     * The label of the number.<br/>
     * If the type of the phone number is {@link Phone#TYPE_CUSTOM} and a label is stored, the label is the custom
     * type, otherwise the system label of the type.
     */
    private String label;

    /**
     * True if this is the primary phone number of the contact it belongs to.
     */
    private boolean primary;

    private CursorPhoneNumber() {
    }

    /**
     * Instantiates a phone number from a cursor.
     */
    public CursorPhoneNumber(Cursor cursor) {
	String newLabel;
	// NUMBER is always read. The other columns are read only for a non-empty number, and
	// getColumnIndexOrThrow throws if any of them is missing from the cursor.
	String newNumber = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
	if (!StringUtils.isEmpty(newNumber)) {
	    int newID = cursor.getInt(cursor.getColumnIndexOrThrow(Phone._ID));
	    int newType = cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE));
	    newLabel = cursor.getString(cursor.getColumnIndexOrThrow(Phone.LABEL));
	    // no custom label stored: use the system label of the type
	    if (newLabel == null || newType != BaseTypes.TYPE_CUSTOM) {
		type = newType;
		// Only a custom type that has a stored label keeps that label unchanged. Every other case
		// asks the platform for the label of the type.
		newLabel = Phone.getTypeLabel(Resources.getSystem(), newType, newLabel).toString();
	    }
	    // Any non-zero IS_PRIMARY value counts as primary.
	    boolean newPrimary = cursor.getInt(cursor.getColumnIndexOrThrow(Phone.IS_PRIMARY)) != 0;

	    // Fields are assigned only after every column has been read, so an exception partway
	    // through leaves all defaults in place.
	    id = newID;
	    type = newType;
	    primary = newPrimary;
	    number = newNumber;
	    label = newLabel;
	}
    }

    /** Compares the raw formatted versions of the numbers. */
    @Override
    public final boolean isEqual(PhoneNumberEntry aNumber) {
	// Equality goes by the normalized number, not by row id or label.
	return aNumber != null && NumberUtils.compareNumbers(getNumberRawFormatted(), aNumber.getNumberRawFormatted());
    }

    /** Compares the raw formatted versions of the number with the given one. */
    @Override
    public final boolean isEqual(String aNumber) {
	return aNumber != null && NumberUtils.compareNumbers(getNumberRawFormatted(), aNumber);
    }

    /**
     * @see tiny.lib.phone.contacts.PhoneNumberEntry#isPrimary()
     */
    @Override
    public final boolean isPrimary() {
	return primary;
    }

    /**
     * @see tiny.lib.phone.contacts.PhoneNumberEntry#getId()
     */
    @Override
    public final int getId() {
	return id;
    }

    /**
     * @see tiny.lib.phone.contacts.PhoneNumberEntry#getNumber()
     */
    @Override
    public final String getNumber() {
	return number;
    }

    /**
     * @see tiny.lib.phone.contacts.PhoneNumberEntry#getNumberFormatted()
     */
    @Override
    public final String getNumberFormatted() {
	// Computed once and cached. The number never changes after construction, so the cache cannot
	// go stale.
	if (formattedNumber == null) {
	    formattedNumber = NumberUtils.format(number);
	}
	return formattedNumber;
    }

    /**
     * Returns a formatted version of the number used to compare two numbers. The format is defined in
     * {@link NumberUtils#normalize(String)}.
     */
    @Override
    public final String getNumberRawFormatted() {
	if (rawFormattedNumber == null) {
	    rawFormattedNumber = NumberUtils.normalize(number);
	}
	return rawFormattedNumber;
    }

    /**
     * @see tiny.lib.phone.contacts.PhoneNumberEntry#getLabel()
     */
    @Override
    public final String getLabel() {
	return label;
    }

    /**
     * Returns null.
     */
    @Override
    public final Contact getContact() {
	// This entry holds no link back to its contact.
	return null;
    }

}
