/*
 * Represents one call, SMS or MMS event as a log entry, built from a CallInfo or a MultipartSms
 * through the nested Builder, or directly by newEvent. Each factory lowercases and normalizes the
 * number into numberRaw, then derives normalizedNumber as a lookup key from it. Incoming call
 * events pass action changes to their ApnRequestCallback listener, and newEvent installs a shared
 * listener that does nothing.
 */
package tiny.lib.phone.call;

import java.util.Locale;

import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.sms.MultipartSms;
import tiny.lib.phone.sms.SmsWrapper;
import tiny.lib.phone.utils.ApnRequestCallback;

public final class PhoneEvent implements LogEntry2 {

    public String body;
    public long dateTime;
    public boolean callAlive;
    public String number;
    public EventSide side;
    public EventSide prevSide;
    public boolean primary;
    public String numberRaw;
    public String key;
    private int slotNumber;
    public MultipartSms source;
    public EventType type;
    public String normalizedNumber;

    public ApnRequestCallback listener;

    /**
     * Separate from callAlive: callAlive is copied from the call data, while alive is recomputed
     * by updateAction.
     */
    public boolean alive = false;
    private boolean pending;
    public int importance = 7;


    private CallAction action = CallAction.None;

    /**
     * Shared listener with empty bodies, assigned by newEvent so its events can call listener
     * methods without any effect.
     */
    private static ApnRequestCallback noOpListener = new ApnRequestCallback() { // NoOp
        @Override
        public void onApnRequest(String key, CallAction action, int slot) {

        }

        @Override
        public void onConnectionChanged(PhoneEvent event, boolean alive, int slot) {

        }
    };

    private PhoneEvent() {

    }

    /**
     * Builds a standalone event with the fixed key "1", primary true and no body; a null num
     * leaves number null but numberRaw empty.
     */
    public static PhoneEvent newEvent(EventType t, EventSide s, String num, long dateTime) {
        final PhoneEvent ev = new PhoneEvent();
        ev.listener = noOpListener;
        ev.number = num;
        ev.dateTime = dateTime;
        ev.body = null;

        ev.type = t;
        ev.side = s;

        ev.primary = true;
        ev.callAlive = false;
        ev.key = "1";

        ev.numberRaw = num != null ? NumberUtils.normalize(num.toLowerCase(Locale.getDefault())) : "";
        ev.normalizedNumber = NumberUtils.createLookup(ev.numberRaw);

        return ev;
    }

    /**
     * Copies builder fields onto a new event; numberRaw is empty when the builder's number is
     * null, pending starts false and action stays None.
     */
    private static PhoneEvent buildEvent(ApnRequestCallback listener, EventType t, EventSide s, EventSide ps, Builder b) {
        PhoneEvent entry = new PhoneEvent();

        entry.listener = listener;

        entry.number = b.number;
        entry.dateTime = b.dateTime;
        entry.body = b.body;

        entry.type = t;
        entry.side = s;
        entry.prevSide = ps;

        entry.key = b.key;
        entry.source = b.source;

        entry.numberRaw = b.number != null ? NumberUtils.normalize(b.number.toLowerCase(Locale.getDefault())) : "";
        entry.callAlive = b.alive;
        entry.normalizedNumber = NumberUtils.createLookup(entry.numberRaw);
        entry.primary = b.isNew;
        entry.slotNumber = b.slotNumber;
        entry.pending = false;
        return entry;
    }


    /**
     * Stamps the event with the current time, since the builder does not read any time from
     * CallInfo; both sides come from call states, so Holding or Unknown become EventSide.Unknown.
     */
    public static PhoneEvent fromCallInfo(ApnRequestCallback listener, CallInfo ci) {
        return buildEvent(listener, EventType.Call,
                EventSide.fromCallState(ci.state),
                EventSide.fromCallState(ci.previousState),
                new Builder().fromCallInfo(ci).withDateTime(System.currentTimeMillis())
        );
    }

    /**
     * side and prevSide are the same. The type is Mms only when mms.mms is set.
     */
    public static PhoneEvent fromMms(ApnRequestCallback listener, MultipartSms mms, boolean isOut) {

        final EventType type = mms.mms ? EventType.Mms : EventType.Sms;
        PhoneEvent event = buildEvent(listener, type,
                isOut ? EventSide.Outgoing : EventSide.Incoming,
                isOut ? EventSide.Outgoing : EventSide.Incoming,
                new Builder().fromMms(mms));
        return event;
    }


    @Override
    public int getSlotNumber() {
        return slotNumber;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public Contact getContact() {
        return null;
    }

    /**
     * Acts only on incoming call events and ignores all others. alive becomes true for any action
     * except Allow and None; for example Hangup sets alive true and forwards Hangup with this
     * event's key and slot.
     */
    public void updateAction(CallAction action) {
        if(type == EventType.Call && side == EventSide.Incoming) {
            this.action = action;
            alive = action != CallAction.Allow && action != CallAction.None;
            listener.onApnRequest(key, action, slotNumber);
        }
    }

    public void notifyAllowance(CallAction a) {
        // Reports alive as false only for Allow; every other action, None included, reports true.
        listener.onConnectionChanged(this, a != CallAction.Allow, slotNumber);
    }

    @Override
    public String toString() {
        return String.format("PhoneEvent[%s]:{type: %s, side: %s, prev: %s, number: %s, body: %s, key: %s, slot: %s, callAlive: %s}",
                hashCode(),
                type, side, prevSide, NumberUtils.maskText(number), NumberUtils.maskText(body), NumberUtils.maskText(key),
                slotNumber,
                callAlive
        );
    }

    // region LogEntry2

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public long getDateTime() {
        return dateTime;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public EventSide getSide() {
        return side;
    }

    @Override
    public EventType getType() {
        return type;
    }

    @Override
    public String getNumberFormatted() {
        return NumberUtils.format(numberRaw);
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getNumberRawFormatted() {
        return numberRaw;
    }

    /**
     * Returns true regardless of the primary field that the factories set.
     */
    @Override
    public boolean isPrimary() {
        return true;
    }

    /**
     * Both sides are compared by their raw normalized numbers through NumberUtils.compareNumbers.
     */
    @Override
    public boolean isEqual(PhoneNumberEntry entry) {
        return NumberUtils.compareNumbers(getNumberRawFormatted(), entry.getNumberRawFormatted());
    }

    @Override
    public boolean isEqual(String numberRedacted) {
        return NumberUtils.compareNumbers(getNumberRawFormatted(), numberRedacted);
    }


    // endregion

    public static final class Builder {

        /**
         * buildEvent reads these fields directly; fromCallInfo and fromMms each fill a different
         * subset, and any field left unset keeps its Java default.
         */
        public int slotNumber;

        protected long dateTime;
        protected String number;
        protected String body;

        boolean isNew;
        public String key;

        MultipartSms source;
        boolean alive;

        public Builder() {

        }

        /**
         * Leaves dateTime unset; PhoneEvent.fromCallInfo chains withDateTime afterwards.
         */
        public Builder fromCallInfo(CallInfo i) {
            number = i.translatedNumber;
            key = i.key;
            alive = i.alive;
            isNew = i.isNew;
            slotNumber = i.slotNumber;
            return this;
        }

        public Builder withDateTime(long t) {
            dateTime = t;
            return this;
        }

        public Builder fromMms(MultipartSms mms) {
            number = mms.address;
            // Message events carry an empty key, unlike call events, which take the CallInfo key.
            key = "";
            body = mms.body;
            long time;
            // The time comes from the first part's received message if present, else from its
            // parsed outgoing timestamp, else 0; only when there is no usable first part is the
            // current time used, so a first part with neither source yields 0, not now.
            if(mms.parts  != null && mms.parts.size() > 0 && mms.parts.get(0) != null) {
                final SmsWrapper smsWrapper = mms.parts.get(0);
                if(smsWrapper.smsMessage != null) {
                    time = smsWrapper.smsMessage.getTimestampMillis();
                }
                else if(smsWrapper.outgoingParsed != null) {
                    time = smsWrapper.outgoingParsed.timestamp;
                }
                else {
                    time = 0L;
                }
            }
            else {
                time = System.currentTimeMillis();
            }
            dateTime = time;
            source = mms;

            // The slot comes from the first part under the same guard and defaults to 0.
            slotNumber = (mms.parts  != null && mms.parts.size() > 0 && mms.parts.get(0) != null) ?
                    mms.parts.get(0).slotNumber :
                    0;
            return this;
        }
    }
}
