/*
 * Read-only view of a contact: its phone number entries, which can also be iterated directly, plus
 * a display name and photo.
 */
package tiny.lib.phone.contacts;

import java.util.List;

public interface Contact extends Iterable<PhoneNumberEntry> {

    int getNumberCount();

    PhoneNumberEntry getPrimaryNumber();

    List<PhoneNumberEntry> getNumbers();

    String getDisplayName();

    ContactPhoto getPhoto();

}
