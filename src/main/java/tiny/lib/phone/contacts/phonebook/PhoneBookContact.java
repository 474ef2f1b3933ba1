/*
 * Builds contacts from the Android contacts provider through PhoneBookUtils queries. fromCursor
 * and fromId yield a ContactBase holding the single number at one row. loadById reads the contact
 * row, then the first raw contact's account, then the phone rows through readNumbers.
 * fromLookupKey and fromLookupUri resolve an id and delegate to loadById. Cursors opened here are
 * closed before returning, while cursors passed in are left open. The numbers list replaces the
 * single-number accessors, and its first entry counts as primary.
 */
package tiny.lib.phone.contacts.phonebook;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.utils.PhoneBookUtils;

public final class PhoneBookContact extends ContactBase {

    /** The phone numbers of the contact. */
    protected ArrayList<PhoneNumberEntry> numbers = new ArrayList<>();

    protected PhoneBookContact() {
    }

    /**
     * Creates a Contact object from the current data of the given cursor and adds the number that the given cursor is
     * pointing to to the Contact object. Does not close the cursor after the operation.
     */
    public static ContactBase fromCursor(Cursor cursor, DisplayMode displayMode) {
	ContactBase contact;
	if (cursor != null) {
	    // Builds a plain ContactBase, not a PhoneBookContact, holding only the number at the
	    // cursor's current row.
	    contact = new ContactBase();
	    contact.id = cursor.getInt(cursor.getColumnIndex(PhoneLookup._ID));
	    contact.contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
	    contact.displayMode = displayMode;
	    contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
	    contact.photo = new UriContactPhoto(contact.contactId);
	    contact.primaryNumber = new CursorPhoneNumber(cursor);
	    contact.lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY));
	} else {
	    contact = null;
	}
	return contact;
    }

    /**
     * Queries the phone book for a contact with that given phone number id.
     */
    public static ContactBase fromId(int phoneNumberId, DisplayMode displayMode) {
	// The filter is the phone row's own id, so only the first matching row is read. The cursor is
	// closed here once it has been opened.
	Cursor cur = PhoneBookUtils.queryPhones(null, Phone._ID + " = ?", new String[] {Integer.toString(phoneNumberId)});
	ContactBase result = null;
	if (cur != null) {
	    if (cur.moveToFirst()) {
		result = fromCursor(cur, displayMode);
	    }
	    cur.close();
	}
	return result;
    }

    /**
     * Creates a {@link PhoneBookContact} from a phone book contact id.
     */
    public static PhoneBookContact loadById(int contactId) {
	Cursor cursor = null;
	Cursor rawCursor = null;
	Cursor phoneCursor = null;
        PhoneBookContact result;
	// The contact row alone decides the outcome. A null or empty cursor makes the method return
	// null.
	cursor = PhoneBookUtils.queryContacts(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID + " = ?", Integer.toString(contactId));
	if (cursor != null && cursor.moveToFirst()) {
	    result = new PhoneBookContact();
	    result.photo = new UriContactPhoto(contactId);

	    result.contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
	    result.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	    result.photo = new UriContactPhoto(result.contactId);
	    result.lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));

	    // Account name and type come from the first raw contact only. A failure reading them is
	    // logged, and the contact is still returned without them.
	    rawCursor = PhoneBookUtils.getRawContactsCursor(result.contactId);
	    if (rawCursor != null && rawCursor.moveToFirst()) {
		try {
		    result.accountName = rawCursor.getString(rawCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_NAME));
		    result.accountType = rawCursor.getString(rawCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_TYPE));
		} catch (Exception ex) {
		    TinyLog.errorWithMessageAndThrowable("PhoneBookContact", "fromContactCursor()", ex);
		}
	    }
	    closeCursor(rawCursor);

	    // readNumbers reads the current row before moving, so moveToFirst must succeed first. With
	    // no phone rows, numbers stays empty and getPrimaryNumber returns null.
	    phoneCursor = PhoneBookUtils.getPrimaryPhoneCursor(result.contactId);
	    if (phoneCursor != null) {
		if (phoneCursor.moveToFirst()) {
		    readNumbers(phoneCursor, result);
		}
	    }
	    closeCursor(phoneCursor);
	} else {
	    result = null;
	}
	closeCursor(cursor);
	return result;
    }

    public static PhoneBookContact fromLookupKey(String lookupKey) {
	// Encoding keeps characters in the key from breaking the appended path segment.
	Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(lookupKey));
	return fromLookupUri(lookupUri);
    }

    public static PhoneBookContact fromLookupUri(Uri uri) {
	Cursor cursor = null;
	try {
	    cursor = PhoneBookUtils.getContactIdCursor(uri);
	    if (cursor != null && cursor.moveToFirst()) {
		// This _ID value is handed to loadById as a contact id.
		return loadById(cursor.getInt(cursor.getColumnIndexOrThrow(PhoneLookup._ID)));
	    } else {
		return null;
	    }
	} catch (Exception e) {
	    TinyLog.errorWithThrowable("PhoneBookContact.fromLookupUri()", e);
	    return null;
	} finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Creates a Contact object from the current data of the given cursor and adds all numbers that the cursor is
     * pointing to to the Contact object. Does not close the cursor after the operation.
     */
    public static PhoneBookContact fromContactCursor(Cursor cursor, DisplayMode displayMode) {
	PhoneBookContact contact;
	if (cursor != null) {
	    contact = new PhoneBookContact();
	    // Only the contact id, name and photo are set here. lookupKey and the account fields stay
	    // null.
	    contact.contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
	    contact.displayMode = displayMode;
	    contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
	    contact.photo = new UriContactPhoto(contact.contactId);
	    // Consumes rows from the current position onward. The cursor is left on the first row of
	    // the next contact, or past the end.
	    readNumbers(cursor, contact);
	} else {
	    contact = null;
	}
	return contact;
    }

    private static void closeCursor(Cursor c) {
	try {
	    // Skips null and already-closed cursors and swallows close failures, so cleanup code can
	    // call it unconditionally.
	    if (c != null && !c.isClosed()) {
		c.close();
	    }
	} catch (Exception ex) {
	}
    }

    /** Reads the numbers from the cursor as long as they belong to the contact. */
    private static void readNumbers(Cursor cursor, PhoneBookContact contact) {
	if (contact.numbers == null) {
	    contact.numbers = new ArrayList<>();
	}
	CursorPhoneNumber pn;
	// Rows with an empty number are skipped. The loop stops at the end of the cursor or at the
	// first row whose CONTACT_ID differs. For example, rows for contacts 7, 7, 9 read from the
	// first row add two entries and leave the cursor on contact 9's row.
	do {
	    pn = new CursorPhoneNumber(cursor);
	    if (StringUtils.isNotEmpty(pn.getNumber())) {
		contact.numbers.add(pn);
	    }
	} while (cursor.moveToNext()
		&& contact.contactId == cursor.getInt(cursor.getColumnIndexOrThrow(Phone.CONTACT_ID)));
    }

    @Override
    public final List<PhoneNumberEntry> getNumbers() {
	return numbers;
    }

    @Override
    public final PhoneNumberEntry getPrimaryNumber() {
	// The primary number is whichever entry readNumbers added first, so it follows the cursor's
	// row order.
	if (numbers.size() > 0) {
	    return numbers.get(0);
	} else {
	    return null;
	}
    }

    @Override
    public final Iterator<PhoneNumberEntry> iterator() {
	return numbers.iterator();
    }

}
