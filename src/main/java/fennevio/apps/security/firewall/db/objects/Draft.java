/*
 * Stores draft text for a number and presents it as a LogEntry2, so it can be handled like logged
 * events: type Sms, side Draft, and no duration, label or slot. Its contact is looked up by
 * entryId in FirewallDb's entries table. Both formatted numbers are computed on first use and then
 * kept in fields.
 */
package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.contacts.data.FirewallContact;
import fennevio.apps.security.firewall.db.FirewallDb;

import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Table;

@Table(name = "drafts")
@tiny.lib.sorm.annotation.Indexes(indexes = {
        @tiny.lib.sorm.annotation.Index(name = "drafts_entryId", columns = @tiny.lib.sorm.annotation.IndexColumn(name = Draft._entryId))})
public class Draft extends PersistentDbObject implements LogEntry2 {

    @Column
    int entryId;

    public static final String _entryId = "entryId";

    @Column
    public String number;

    public static final String _number = "number";
    
    @Column
    public String draftText;

    public static final String _draftText = "draftText";
    
    @Override
    public String getBody() {
        return draftText;
    }

    @Override
    public int getId() {
        return _id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    // These are plain fields, not columns; once set they are not recomputed, even if number
    // changes later.
    private String mFormattedNumber, mRawFormattedNumber;

    @Override
    public String getNumberFormatted() {
        if(mFormattedNumber != null) return mFormattedNumber;
        return mFormattedNumber = ContactUtils.normalizeNumber(getNumber());
    }

    @Override
    public String getNumberRawFormatted() {
        if(mRawFormattedNumber != null) return mRawFormattedNumber;
        return mRawFormattedNumber = NumberUtils.normalize(getNumber());
    }
    
    @Override
    public EventType getType() {
        return EventType.Sms;
    }

    @Override
    public EventSide getSide() {
        return EventSide.Draft;
    }

    @Override
    public long getDateTime() {
        // A draft stores no time, so each call returns the current time.
        return System.currentTimeMillis();
    }

    @Override
    public boolean isEqual(PhoneNumberEntry other) {
        // Compares both raw-normalised numbers through NumberUtils.compareNumbers; a null other
        // gives false.
        return (other != null) && NumberUtils.compareNumbers(getNumberRawFormatted(), other.getNumberRawFormatted());
    }

    @Override
    public boolean isEqual(String number) {
        // The given string is passed through as is and not normalised, unlike the other overload,
        // which uses the other entry's raw-formatted number.
        return (number != null) && NumberUtils.compareNumbers(getNumberRawFormatted(), number);
    }

    @Override
    public Contact getContact() {
        // The Entry found for entryId is cast to FirewallContact, so an Entry that does not
        // implement it throws ClassCastException here.
        return (FirewallContact) FirewallDb.getInstance().entries.getById(entryId);
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public int getSlotNumber() {
        return 0;
    }

    @Override
    public boolean isPrimary() {
        return true;
    }
}
