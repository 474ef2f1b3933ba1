package tiny.lib.phone.contacts;

/**
 * One phone number with its formatted forms, label and owning contact.
 */
public interface PhoneNumberEntry {

    boolean isEqual(PhoneNumberEntry entry);

    boolean isEqual(String number);

    int getId();

    String getNumber();

    String getNumberFormatted();

    String getNumberRawFormatted();

    String getLabel();

    boolean isPrimary();

    Contact getContact();

}
