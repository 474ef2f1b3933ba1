/*
 * Stores one phone number of an Entry as a row of entry_numbers, linked to the entry by entryId.
 * The copy constructor takes the label, primary flag and number from any PhoneNumberEntry, plus a
 * label id when the source is a phonebook cursor row or another EntryNumber. equals and isEqual
 * compare normalized raw forms through NumberUtils.compareNumbers. The normalized strings are
 * cached until setNumber clears them, and getSavedContact resolves the owning Entry by id and
 * caches it.
 */
package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.contacts.ContactEntry;
import fennevio.apps.security.firewall.config.contacts.NumberEntry;
import fennevio.apps.security.firewall.db.FirewallDb;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.CursorPhoneNumber;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;

@Table(name = "entry_numbers")
@Indexes(
        indexes = {
                @Index(name = "number_number", columns = @IndexColumn(name = EntryNumber._number)),
                @Index(name = "number_entry_id", columns = @IndexColumn(name = EntryNumber._entryId)),
                @Index(name = "number_number_entry_id", columns = {
                        @IndexColumn(name = EntryNumber._number),
                        @IndexColumn(name = EntryNumber._entryId)
                })
        }
)
public class EntryNumber extends PersistentDbObject implements NumberEntry {
    public static final String _entryId = "entryId", _number = "number", _typeId = "typeId";

    @Column public int entryId;
    @Column public int labelId;
    @Column public boolean standartLabelId;
    @Column public String label;
    @Column public boolean isPrimary;
    // Normalized forms of number, computed on demand. They are not columns, so they are rebuilt
    // after loading.
    private String numberFormatted, rawNumber;
    // The unique constraint spans all number rows, not just the rows of one entry. Values pass
    // through NumberUtils.TextMasker.
    @Column(unique = true, converter = NumberUtils.TextMasker.class) public String number;

    public EntryNumber() {
        super();
    }

    public EntryNumber(PhoneNumberEntry number, int entryId) {
        super();
        this.entryId = entryId;
        if (number instanceof CursorPhoneNumber) {
            labelId = ((CursorPhoneNumber) number).type;
            // A nonzero cursor type sets standartLabelId; a type of 0 leaves it false.
            if (labelId != 0) standartLabelId = true;

        } else if (number instanceof EntryNumber) {
            labelId = ((EntryNumber) number).labelId;
            standartLabelId = ((EntryNumber) number).standartLabelId;
        }

        label = number.getLabel();
        isPrimary = number.isPrimary();
        this.number = number.getNumber();
    }

    @Override
    public boolean equals(Object obj) {
        // Strings and other number entries count as equal when their normalized raw numbers match
        // through NumberUtils.compareNumbers; anything else falls back to the base equality.
        if (obj instanceof PhoneNumberEntry) return isEqual((PhoneNumberEntry) obj);
        else if (obj instanceof String) return isEqual((String) obj);
        else return super.equals(obj);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    private boolean matchesRawNumber(String number) {
        return NumberUtils.compareNumbers(this.getNumberRawFormatted(), number);
    }

    @Override
    public boolean isEqual(String rawNumber) {
        return matchesRawNumber(rawNumber);
    }

    @Override public boolean isPrimary()        { return isPrimary; }
    @Override public int getId()                { return _id; }
    @Override public String getNumber()         { return number; }
    @Override public String getNumberFormatted() {
        return numberFormatted != null ? numberFormatted :
                (numberFormatted = ContactUtils.normalizeNumber(number));
    }
    @Override public String getNumberRawFormatted() {
        return rawNumber != null ? rawNumber :
                (rawNumber = NumberUtils.normalize(number));
    }
    @Override public String getLabel()          { return label; }
    @Override public Contact getContact()       { return getSavedContact(); }

    public final void setNumber(String number) {
        this.number = number;
        // Drops both cached forms so they are recomputed from the new number. A persisted row is
        // saved at once; a new one waits for its first save.
        rawNumber = numberFormatted = null;
        if (!isNew()) this.save();
    }

    private int mSavedEntryId;
    private Entry mSavedContact;

    public final ContactEntry toContentValues() {
        return getSavedContact();
    }

    public final synchronized ContactEntry getSavedContact() {
        // Fetches again only when entryId has changed since the last lookup. mSavedEntryId starts
        // at 0, so while entryId is 0 no lookup runs and null is returned.
        if (mSavedEntryId != entryId) {
            mSavedContact = FirewallDb.getInstance().entries.getById((mSavedEntryId = entryId));
        }
        return mSavedContact;
    }

    @Override
    public boolean isEqual(PhoneNumberEntry number) {
        // Compares against the other entry's normalized raw form.
        return matchesRawNumber(number.getNumberRawFormatted());
    }
}
