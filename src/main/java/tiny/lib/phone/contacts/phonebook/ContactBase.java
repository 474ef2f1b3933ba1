/*
 * Models a contact with exactly one phone number. primaryNumber is exposed both as a one-element
 * list and as an iterator that yields it once, and toString shows either the display name or that
 * number's formatted form, depending on displayMode. Factory code in the same package fills the
 * fields directly, because the constructor is protected.
 */
package tiny.lib.phone.contacts.phonebook;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.PhoneNumberEntry;

public class ContactBase implements Iterable<PhoneNumberEntry>, Contact {

    public String lookupKey;
    public int id;
    public String accountName;
    public String accountType;
    protected int contactId;
    protected CursorPhoneNumber primaryNumber;
    protected UriContactPhoto photo;
    protected String displayName;
    protected SingleItemList numberList = new SingleItemList();
    /**
     * Selects whether {@link #toString()} shows the display name or the primary number.
     */
    protected DisplayMode displayMode = DisplayMode.Number;

    protected ContactBase() {
    }

    @Override
    public String toString() {
	// Only Name shows the name. Number, Any and All all fall through to the formatted primary
	// number, so that number must be set.
	switch (displayMode) {
	case Name:
	    return getDisplayName();
	default:
	    return getPrimaryNumber().getNumberFormatted();
	}
    }

    @Override
    public final String getDisplayName() {
	// A missing name is stored as an empty string, so this method and toString never return null.
	if (displayName == null) {
	    displayName = "";
	}
	return displayName;
    }

    @Override
    public List<PhoneNumberEntry> getNumbers() {
	return numberList;
    }

    @Override
    public final ContactPhoto getPhoto() {
	return photo;
    }

    @Override
    public final int getNumberCount() {
	return contactId;
    }

    @Override
    public PhoneNumberEntry getPrimaryNumber() {
	return primaryNumber;
    }

    @Override
    public Iterator<PhoneNumberEntry> iterator() {
	return new SingleItemIterator();
    }

    final class SingleItemList extends AbstractList {
	@Override
	public final Object get(int index) {
	    return primaryNumber;
	}

	@Override
	public final int size() {
	    return 1;
	}
    }

    /**
     * Returns the primary number once.
     */
    final class SingleItemIterator implements Iterator {
	int position = 0;

	@Override
	public final boolean hasNext() {
	    // This is true only until the first call to next. After that, the iterator is exhausted
	    // for good.
	    return position == 0;
	}

	@Override
	public final Object next() {
	    position++;
	    return primaryNumber;
	}

	@Override
	public final void remove() {
	}
    }

    public static enum DisplayMode {
	Number,
	Name,
	Any,
	All
    }

}
