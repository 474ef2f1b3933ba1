/*
 * Wraps one SMS PDU, received or outgoing, passed as a string whose first character selects the
 * encoding, and exposes its address, body, ports and concatenation data. The create factory turns
 * received PDUs into a platform SmsMessage, building CDMA messages from a Parcel through
 * reflection into internal telephony classes and GSM ones from hex bytes, while outgoing PDUs go
 * to GsmSubmitParser or CdmaSubmitParser. A UserDataHeader then holds port and concatenation
 * fields, read by reflection from the platform header; for CDMA WAP push, parseWapHeader fills it
 * from the WDP bytes and trims userData instead. Getters fall back to defaults (port -1, one
 * segment) when data is missing. The static recipientFieldOk records, for all instances, which
 * reflection path last yielded a status-report recipient.
 */
package tiny.lib.phone.sms;

import android.os.Bundle;
import android.os.Parcel;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.Reflector;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.NumberUtils;

public final class SmsWrapper {

    /**
     * Shared by every instance: null means no lookup tried yet, TRUE means the direct gsm
     * SmsMessage field lookup worked, FALSE means it failed or the fallback path ran
     * (loadRecipientAddress sets FALSE even when it succeeds).
     */
    private static Boolean recipientFieldOk;
    public SmsMessage smsMessage;
    public ParsedSms outgoingParsed;
    public String pduString;
    public boolean isCdma;
    public boolean isReceived;
    public boolean isStatusReport;
    public int slotNumber;
    /**
     * Set only by parseWapHeader; when non-null it overrides smsMessage.getUserData() in
     * getUserData and holds the payload with the WDP header removed.
     */
    private byte[] userData;
    /**
     * Filled only for GSM status reports; when non-empty it switches getAddress to the recipient
     * and getBody to a status text.
     */
    private String recipientAddress;
    private UserDataHeader header;

    private SmsWrapper() {
    }

    /**
     * The first character picks the decoding: 'h' turns the hex into bytes and unmarshalls them
     * into a rewound Parcel, 'b' returns the byte array itself; any other prefix throws
     * NumberFormatException and null or empty input gives null. The generic cast is unchecked, so
     * a caller expecting the wrong type fails with ClassCastException at its own cast.
     */
    private static <T> T decodeParcel(String parcelStr) {
        if (parcelStr == null || parcelStr.length() == 0) {
            return null;
        } else {
            switch (parcelStr.charAt(0)) {
                case 'h':
                    return (T) toParcel(decodeHex(parcelStr));
                case 'b':
                    return (T) decodeHex(parcelStr);
                default:
                    throw new NumberFormatException("Data not parseable");
            }
        }

    }

    /**
     * If unmarshalling throws, the half-filled parcel is recycled and an empty new Parcel is
     * returned, so callers go on reading from empty data instead of seeing the exception.
     */
    private static Parcel toParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
        } catch (Exception e) {
            parcel.recycle();
            return Parcel.obtain();
        }
        // unmarshall leaves the position at the end of the data; without the rewind, every read
        // would start past it.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static SmsWrapper create(boolean isReceived, boolean isCdma, boolean isStatusReport, int slotNumber, String pduString) {
        SmsWrapper wrapper = new SmsWrapper();
        wrapper.isReceived = isReceived;
        wrapper.isCdma = isCdma;
        wrapper.isStatusReport = isStatusReport;
        wrapper.pduString = pduString;
        wrapper.slotNumber = slotNumber;
        if (isReceived) {
            // createSms may return null, in which case header stays null and the getters fall back
            // to their defaults.
            wrapper.smsMessage = wrapper.createSms();
            if (wrapper.smsMessage != null) {
                wrapper.header = new UserDataHeader(wrapper.smsMessage);
            }
            // A null smsMessage throws inside isWapPushTeleService's try block and yields false,
            // so parseWapHeader never sees a null message on this path.
            if (isCdma && isWapPushTeleService(wrapper.smsMessage)) {
                wrapper.parseWapHeader();
            }
        } else {
            wrapper.outgoingParsed = parseOutgoing(isCdma, pduString);
            if (wrapper.outgoingParsed != null) {
                // If rawData is null, the byte[] constructor returns right after reset, leaving
                // default port and concatenation values.
                wrapper.header = new UserDataHeader(wrapper.outgoingParsed.rawData);
            }
        }
        return wrapper;
    }

    /**
     * Follows internal fields via Reflector: the wrapped message, its envelope, then the
     * envelope's teleService int, which is compared with 0x1004. Any missing field or null link
     * throws and is turned into false.
     */
    private static boolean isWapPushTeleService(SmsMessage message) {
        try {
            Reflector.ReflectField mWrap = Reflector.findField(message.getClass(), "mWrappedSmsMessage");
            Object wrapped = mWrap.getValue(message);
            Reflector.ReflectField tService = Reflector.findField(wrapped.getClass(), "mEnvelope");
            Object envelope = tService.getValue(wrapped);
            Reflector.ReflectField teleService = Reflector.findField(envelope.getClass(), "teleService");
            return teleService.getIntValue(envelope) == 0x1004;
        } catch (Exception e) {
            return false;
        }
    }

    // Strips the WDP header (type, segment count, segment number and, on the first segment, ports) from the user data.
    private void parseWapHeader() {
        byte[] userDataBytes = getUserData();
        int index = 0;
        // The three fixed bytes (type, segment count, segment number) must be present before
        // anything is read.
        if (userDataBytes == null || userDataBytes.length < 3) {
            TinyLog.warnWithArg("SmsWrapper", "Received a WAP SMS with too short user data. Discard.");
            return;
        }
        // The first byte must be 0; any other value discards the message and leaves userData and
        // header untouched.
        if ((userDataBytes[index++] & 0xff) != 0) {
            TinyLog.warnWithArg("SmsWrapper", "Received a WAP SMS which is not WDP. Discard.");
            return;
        }
        int count = userDataBytes[index++] & 0xff;
        int sequence = userDataBytes[index++] & 0xff;

        // Segment numbers here are zero-based, so a count of 3 allows sequence 0, 1 or 2; a count
        // of 0 rejects every sequence.
        if (sequence >= count) {
            TinyLog.errorWithArg("SmsWrapper", "WDP bad segment #" + sequence + " expecting 0-" + (count - 1));
            return;
        }
        // Only the first segment carries the two 16-bit ports, so it needs 3 + 4 = 7 bytes.
        if (sequence == 0 && userDataBytes.length < index + 4) {
            TinyLog.warnWithArg("SmsWrapper", "Received a WAP SMS with too short user data. Discard.");
            return;
        }
        if (header == null) {
            header = new UserDataHeader();
        }
        header.concatRef.msgCount = count;
        // Stored one-based: WDP sequence 0 becomes seqNumber 1, and getSegmentIndex returns that
        // value.
        header.concatRef.seqNumber = sequence + 1;
        // The reference number comes from the internal messageRef field; if reflection fails it is
        // logged and refNumber keeps its reset value 0.
        try {
            Reflector.ReflectField mWrap = Reflector.findField(smsMessage.getClass(), "mWrappedSmsMessage");
            Object wrapped = mWrap.getValue(smsMessage);
            Reflector.ReflectField refNum = Reflector.findField(wrapped.getClass(), "messageRef");
            header.concatRef.refNumber = refNum.getIntValue(wrapped);
        } catch (Exception e) {
            TinyLog.warnWithArgsAndThrowable("SmsWrapper", "parseCmdaWapPduHeader()", e);
        }
        if (sequence == 0) {
            // Each port is a big-endian 16-bit value, for example bytes 0x0B, 0x84 give (0x0B <<
            // 8) | 0x84 = 2948. Source is read before destination, matching the byte order.
            int srcPort = ((userDataBytes[index++] & 0xff) << 8) | (userDataBytes[index++] & 0xff);
            int dstPort = ((userDataBytes[index++] & 0xff) << 8) | (userDataBytes[index++] & 0xff);
            header.portAddrs.destPort = dstPort;
            header.portAddrs.origPort = srcPort;
        }
        // index is now 3 for later segments or 7 for the first, so userData keeps only the bytes
        // after the header.
        userData = new byte[userDataBytes.length - index];
        System.arraycopy(userDataBytes, index, userData, 0, userDataBytes.length - index);
    }

    /**
     * Returns a parsed outgoing PDU, or null when parsing failed or the result is not marked
     * valid.
     */
    private static ParsedSms parseOutgoing(boolean isCdma, String pduString) {
        ParsedSms parsed = null;
        if (isCdma) {
            Parcel parcel = null;
            try {
                // A 'b'-prefixed string yields a byte[] here, and the Parcel cast then throws; the
                // catch logs it and parsed stays null.
                parcel = (Parcel) decodeParcel(pduString);
                parsed = new CdmaSubmitParser(parcel);
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Exception parsing cdma outgoing sms", e);
            } finally {
                // The parcel is recycled whether or not parsing succeeded; the CDMA parser reads
                // everything it needs inside its constructor.
                if (parcel != null) {
                    parcel.recycle();
                }
            }

        } else {
            // GSM decode errors are not caught here and propagate out of create; parse errors
            // inside GsmSubmitParser are caught by its constructor.
            byte[] pduBytes = decodeHex(pduString);
            parsed = new GsmSubmitParser(pduBytes);
        }
        if (parsed != null && parsed.valid) {
            return parsed;
        }
        return null;
    }

    // Decodes the hex digits that follow the one-character type prefix.
    public static byte[] decodeHex(String data) {
        TinyLog.wtf("DaemonSocket.decodeAsciiBytes(%s)", NumberUtils.maskText(data));
        // sz counts the hex digits after the prefix; an odd count drops the last digit. For
        // "h0a1", sz is 3, one byte is made and the loop runs only for i = 0, giving {0x0a}.
        int sz = (data.length() - 1);
        // A prefix-only string such as "h" yields an empty array, which createSms treats as no
        // message.
        if (sz == 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[sz / 2];
        for (int i = 0, k = 0; i < sz - 1; i += 2) {
            // charAt(i + 1) skips the prefix character, so the pair at offsets i+1 and i+2 forms
            // byte k.
            String s = "" + (data.charAt(i + 1)) + (data.charAt(i + 2));
            // Integer.valueOf throws NumberFormatException on any non-hex pair, and nothing here
            // catches it.
            bytes[k++] = (byte) ((int) Integer.valueOf(s, 16));
        }
        return bytes;
    }

    /**
     * Packs the raw PDU string and input flags under fixed keys plus the caller's block flag; no
     * parsed fields and no isReceived flag are included.
     */
    public final Bundle toBundle(boolean block) {
        Bundle data = new Bundle();
        data.putBoolean("block", block);
        data.putString("DATA", pduString);
        data.putBoolean("ISCDMA", isCdma);
        data.putBoolean("ISREPORT", isStatusReport);
        data.putInt("e_slot_number", slotNumber);
        return data;
    }

    /**
     * Returns -1 when no port header exists, which is also the PortAddrs default when the header
     * lacks ports.
     */
    public final int getDestPort() {
        if (header != null && header.portAddrs != null) {
            return header.portAddrs.destPort;
        } else {
            return -1;
        }
    }

    /**
     * For status reports the recorded recipient is returned in place of the originating address;
     * outgoing messages use the parser's address.
     */
    public final String getAddress() {
        if (smsMessage != null) {
            return !StringUtils.isEmpty(recipientAddress) ? recipientAddress : smsMessage.getOriginatingAddress();
        } else if (outgoingParsed != null) {
            return outgoingParsed.address;
        } else {
            return null;
        }
    }

    public final String getBody() {
        if (smsMessage != null) {
            // For status reports the body becomes text built from the enum name, for example
            // "Status report: Complete".
            return !StringUtils.isEmpty(recipientAddress) ? "Status report: " + getReportStatus() : smsMessage.getMessageBody();
        } else if (outgoingParsed != null) {
            return outgoingParsed.body;
        } else {
            return null;
        }
    }

    /**
     * The trimmed WAP payload takes precedence over the platform's user data; outgoing wrappers
     * return null here.
     */
    public final byte[] getUserData() {
        if (userData != null) {
            return userData;
        } else if (smsMessage != null) {
            return smsMessage.getUserData();
        } else {
            return null;
        }
    }

    /**
     * True only when a concatenation header gives a count above 1.
     */
    public final boolean isMultipart() {
        return getSegmentCount() > 1;
    }

    public final boolean isWapPush() {
        return getDestPort() == 2948;
    }

    /**
     * A message counts as text only if it is not WAP push, has a non-empty address and a non-null
     * body.
     */
    public final boolean isTextMessage() {
        return (!isWapPush() && !StringUtils.isEmpty(getAddress()) && getBody() != null);
    }

    /**
     * Maps status values 0x20, 0x40 and 0x00 to Pending, Failed and Complete; any other value, or
     * no smsMessage, gives None.
     */
    private ReportStatus getReportStatus() {
        if (smsMessage != null) {
            switch (smsMessage.getStatus()) {
                case 0x20:
                    return ReportStatus.Pending;
                case 0x40:
                    return ReportStatus.Failed;
                case 0x00:
                    return ReportStatus.Complete;
            }
        }
        return ReportStatus.None;
    }

    public final int getSegmentCount() {
        // msgCount is -1 when no concatenation header exists, so absent or non-positive counts
        // report a single segment.
        if (header != null && header.concatRef != null && header.concatRef.msgCount > 0) {
            return header.concatRef.msgCount;
        } else {
            return 1;
        }
    }

    /**
     * Returns 0 when unknown, the same value ConcatRef.reset uses.
     */
    public final int getRefNumber() {
        if (header != null && header.concatRef != null) {
            return header.concatRef.refNumber;
        } else {
            return 0;
        }
    }

    /**
     * One-based when set, as parseWapHeader stores it; 0 means no concatenation data.
     */
    public final int getSegmentIndex() {
        if (header != null && header.concatRef != null) {
            return header.concatRef.seqNumber;
        } else {
            return 0;
        }
    }

    /**
     * Builds the platform SmsMessage from pduString and, for GSM status reports, records the
     * recipient address. Returns null if decoding fails or the wrapped internal message is
     * missing.
     */
    private SmsMessage createSms() {
        TinyLog.debug("SmsWrapper.createSms(%d,%s)", isCdma ? 1 : 0, NumberUtils.maskText(pduString));
        SmsMessage msg = null;
        if (isCdma) {
            Parcel parcel = null;
            try {
                parcel = (Parcel) decodeParcel(pduString);
                // The internal CDMA message is created with newFromParcel, parsed with parseSms,
                // then wrapped by SmsMessage's hidden constructor that takes an SmsMessageBase.
                Class cdmaMsg = Class.forName("com.android.internal.telephony.cdma.SmsMessage");
                Class smsBase = Class.forName("com.android.internal.telephony.SmsMessageBase");
                Constructor ctx = SmsMessage.class.getDeclaredConstructor(new Class<?>[]{smsBase});
                ctx.setAccessible(true);
                Method create = cdmaMsg.getDeclaredMethod("newFromParcel", new Class<?>[]{Parcel.class});
                create.setAccessible(true);
                Object rawMsg = create.invoke(null, parcel);
                Method parseMethod = cdmaMsg.getDeclaredMethod("parseSms", new Class<?>[]{});
                parseMethod.setAccessible(true);
                parseMethod.invoke(rawMsg);
                Object result = ctx.newInstance(rawMsg);
                if (!(result instanceof SmsMessage)) {
                    throw new Exception("Not an SMS message!");
                }

                // On success the parcel is recycled here; on any exception the catch recycles it
                // instead, so each path recycles it once.
                parcel.recycle();
                msg = (SmsMessage) result;
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating cdma sms", e);
                if (parcel != null) {
                    parcel.recycle();
                }
            }
        } else {
            byte[] pduBytes = decodeHex(pduString);
            // An empty decoded PDU leaves msg null instead of calling createFromPdu.
            if (pduBytes.length > 0) {
                msg = SmsMessage.createFromPdu(pduBytes);
            }
        }

        Object gsmMsg = null;
        if (msg != null) {
            try {
                Class smsMsg = Class.forName("android.telephony.SmsMessage");
                // A null wrapped message means the platform could not parse the PDU, so msg is
                // dropped; if the reflection itself throws, msg is kept but gsmMsg stays null and
                // the recipient step is skipped.
                Field wrapper = smsMsg.getDeclaredField("mWrappedSmsMessage");
                wrapper.setAccessible(true);
                Object obj = wrapper.get(msg);
                if (obj != null) {
                    gsmMsg = obj;
                } else {
                    TinyLog.errorWithArgs("SmsWrapper", "Can't parse SMS as incoming: %s", NumberUtils.maskText(pduString));
                    msg = null;
                }
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Not an SMS message!", e);
            }
        }
        // Only GSM status reports carry a recipient address that this code reads.
        if (msg != null && gsmMsg != null && !isCdma && msg.isStatusReportMessage()) {
            // Untried and known-good states both try the direct field first and fall back on
            // failure; a FALSE cache goes straight to the fallback lookup.
            if (recipientFieldOk == null) {
                if (!findRecipientAddress(gsmMsg)) {
                    loadRecipientAddress(gsmMsg);
                }
            } else if (recipientFieldOk == Boolean.TRUE) {
                if (!findRecipientAddress(gsmMsg)) {
                    loadRecipientAddress(gsmMsg);
                }
            } else {
                loadRecipientAddress(gsmMsg);
            }
        }
        return msg;
    }

    /**
     * Reads recipientAddress from the internal GSM SmsMessage class and converts it with
     * GsmSmsAddress.getAddressString. Sets the shared cache to TRUE on success and FALSE on any
     * failure.
     */
    private boolean findRecipientAddress(Object gsmMsg) {
        try {
            Field rAddr = Class.forName("com.android.internal.telephony.gsm.SmsMessage").getDeclaredField("recipientAddress");
            rAddr.setAccessible(true);
            Object adrObj = rAddr.get(gsmMsg);
            Method getString = Class.forName("com.android.internal.telephony.gsm.GsmSmsAddress").getDeclaredMethod("getAddressString");
            getString.setAccessible(true);
            recipientAddress = (String) getString.invoke(adrObj);
            recipientFieldOk = Boolean.TRUE;
            return true;
        } catch (Exception e) {
            TinyLog.warnWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #1");
            recipientFieldOk = Boolean.FALSE;
        }
        return false;
    }

    /**
     * Tries three lookups in order and returns the first that succeeds:
     * SmsMessageBase.recipientAddress, SmsMessageBase.mRecipientAddress, then Reflector on the
     * runtime class for either name. Returns null when all fail.
     */
    private static Object getRecipientAddressObject(Object gsmMsg) {
        Object adrObj;
        try {
            Field rAddr = Class.forName("com.android.internal.telephony.SmsMessageBase").getDeclaredField("recipientAddress");
            rAddr.setAccessible(true);
            adrObj = rAddr.get(gsmMsg);
            return adrObj;
        } catch (Exception e1) {
            TinyLog.warnWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #2");
        }
        try {
            Field rAddr = Class.forName("com.android.internal.telephony.SmsMessageBase").getDeclaredField("mRecipientAddress");
            rAddr.setAccessible(true);
            adrObj = rAddr.get(gsmMsg);
            return adrObj;
        } catch (Exception e1) {
            TinyLog.warnWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #3");
        }
        try {
            Reflector.ReflectField rAddr = Reflector.findField(gsmMsg.getClass(), "mRecipientAddress");
            if (rAddr.isPresent) {
                adrObj = rAddr.getValue(gsmMsg);
                return adrObj;
            } else {
                rAddr = Reflector.findField(gsmMsg.getClass(), "recipientAddress");
                if (rAddr.isPresent) {
                    adrObj = rAddr.getValue(gsmMsg);
                    return adrObj;
                } else {
                    TinyLog.errorWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #4");
                }
            }
        } catch (Exception e1) {
            TinyLog.warnWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #3");
        }
        return null;
    }

    /**
     * Uses the generic SmsAddress.getAddressString. A null address object makes the
     * instance-method invoke throw NullPointerException, which is caught and returns false.
     */
    private boolean loadRecipientAddress(Object gsmMsg) {
        try {
            Object adrObj = getRecipientAddressObject(gsmMsg);
            Method getString = Class.forName("com.android.internal.telephony.SmsAddress").getDeclaredMethod("getAddressString");
            getString.setAccessible(true);
            recipientAddress = (String) getString.invoke(adrObj);
            // Set to FALSE even on success, so later status reports skip the direct lookup and
            // come straight here.
            recipientFieldOk = Boolean.FALSE;
            return true;
        } catch (Exception e) {
            TinyLog.warnWithArg("SmsWrapper", "findRecipientAddressField(): failed to get address #1");
        }
        return false;
    }

    public enum ReportStatus {
        None,
        Complete,
        Pending,
        Failed
    }

    /**
     * Common result of the outgoing parsers; valid decides whether parseOutgoing keeps it, and
     * timestamp records construction time.
     */
    public static abstract class ParsedSms {

        public final long timestamp;
        public String address;
        public String body;
        public boolean valid;
        public byte[] rawData;

        public ParsedSms() {
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Reads the start of a GSM submit PDU up to and including the destination address; any read
     * past the array end throws inside the try and leaves the result invalid.
     */
    static final class GsmSubmitParser extends ParsedSms {

        private final byte[] pdu;
        private int position;
        private int firstByte;

        public GsmSubmitParser(byte[] pdu) {
            this.pdu = pdu;
            boolean valid = true;
            try {
                firstByte = readByte();
                readByte();
                // The length counts address digits, not bytes, so it is rounded up to an even
                // number before halving.
                int addressLength = readByte();
                if (addressLength % 2 != 0) {
                    addressLength++;
                }
                // One extra byte for the type-of-address octet that calledPartyBCDToString expects
                // first; for example 11 digits become 12, then 12 / 2 + 1 = 7 bytes.
                int baddr = addressLength / 2 + 1;
                address = PhoneNumberUtils.calledPartyBCDToString(pdu, position, baddr);
                position += baddr;
                readByte();
                body = "faked body";
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "exception parsing gsm submit pdu", e);
            }
            // body is always set once the try completes, so validity depends on whether a
            // non-empty address was decoded; an exception leaves address null and the result
            // invalid.
            this.valid = !(StringUtils.isEmpty(address) || StringUtils.isEmpty(body)) && valid;
        }

        private int readByte() {
            return pdu[position++] & 0xff;
        }

    }

    /**
     * Reads a CDMA submit Parcel as a fixed sequence of ints: skipped fields, digit and number
     * modes, a counted list of address digits and a counted list of chars. Any exception,
     * including a negative count making NegativeArraySizeException, marks it invalid.
     */
    static final class CdmaSubmitParser extends ParsedSms {

        public CdmaSubmitParser(Parcel parcel) {
            boolean valid = true;
            try {
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
                int origDigitMode = parcel.readInt();
                parcel.readInt();
                int origNumberMode = parcel.readInt();
                parcel.readInt();
                int origBytesCount = parcel.readInt();
                // Counts are capped at 36 so a large value read from the parcel cannot allocate a
                // large array.
                origBytesCount = Math.min(origBytesCount, 36);
                int[] origBytes = new int[origBytesCount];
                for (int i = 0; i < origBytesCount; i++) {
                    origBytes[i] = parcel.readInt();
                }
                body = "faked body";
                // An unknown digit mode makes decodeDigits throw, which lands in the catch below
                // and sets valid to false.
                address = decodeDigits(origDigitMode, origNumberMode, origBytes);
                parcel.readInt();
                parcel.readInt();
                int charsCount = parcel.readInt();
                charsCount = Math.min(charsCount, 36);
                int[] chars = new int[charsCount];
                for (int i = 0; i < charsCount; i++) {
                    chars[i] = parcel.readInt();
                }
                parcel.readInt();
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "SubmitPduCdmaParser error", e);
                valid = false;
            }
            this.valid = valid;
        }

        /**
         * Turns digit ints into ASCII. Mode 0 maps 0 to 9 to '0' to '9', 10 to '0', 11 to '*' and
         * 12 to '#', so {1, 2, 11} becomes "12*"; mode 1 uses the ints as character codes
         * directly.
         */
        private static String decodeDigits(int origDigitMode, int origNumberMode, int[] bytes) {
            switch (origDigitMode) {
                case 0:
                    for (int i = 0; i < bytes.length; i++) {
                        int b = bytes[i];
                        if (b < 10) {
                            b += 48;
                        } else if (b == 12) {
                            b = 35;
                        } else if (b == 11) {
                            b = 42;
                        } else if (b == 10) {
                            b = 48;
                        } else {
                            // Any other code in mode 0 discards the whole number; the break leaves
                            // only the for loop, and the null check below returns null.
                            bytes = null;
                            break;
                        }
                        bytes[i] = b;
                    }
                    break;
                case 1:
                    break;
                default:
                    throw new RuntimeException("Unknown cdma digitMode=" + origDigitMode);

            }
            if (bytes == null) {
                return null;
            }
            // Each int is narrowed to one byte, so only its low 8 bits reach the ASCII decoder.
            byte[] ascii = new byte[bytes.length];
            for (int i = 0; i < ascii.length; i++) {
                ascii[i] = (byte) bytes[i];
            }
            String result = null;
            try {
                result = new String(ascii, "US-ASCII");
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "cdma digits decode error", e);
                return null;
            }
            if (StringUtils.isEmpty(result)) {
                return null;
            } else {
                // Number mode 1 adds a leading "+" unless present, so "123" becomes "+123".
                if (origNumberMode == 1 && !result.startsWith("+")) {
                    result = "+" + result;
                }
                return result;
            }

        }

    }

    /**
     * Holds port and concatenation data for one message; both fields are non-null after any
     * constructor because each one calls reset first and every failure path calls it again.
     */
    public static final class UserDataHeader {

        public PortAddrs portAddrs;
        public ConcatRef concatRef;

        /**
         * Tries SmsMessage.getUserDataHeader first; if the lookup throws, it unwraps
         * mWrappedSmsMessage and uses SmsMessageBase.getUserDataHeader on that object instead.
         */
        public UserDataHeader(SmsMessage message) {
            reset();
            Method getMessage = null;
            try {
                getMessage = SmsMessage.class.getDeclaredMethod("getUserDataHeader");
                if (getMessage == null) {
                    throw new Exception(String.format("Can't find '%s' method", "getUserDataHeader"));
                }
            } catch (Exception e) {
                reset();
            }
            Object targetMessage = message;
            if (getMessage == null) {
                try {
                    Class clx = Class.forName("android.telephony.SmsMessage");
                    Field field = clx.getDeclaredField("mWrappedSmsMessage");
                    field.setAccessible(true);
                    targetMessage = field.get(message);
                    if (targetMessage == null) {
                        throw new RuntimeException("wrappedMessage = null!");
                    }
                    getMessage = Class.forName("com.android.internal.telephony.SmsMessageBase").getDeclaredMethod("getUserDataHeader");
                } catch (Exception e) {
                    TinyLog.errorWithMessageAndThrowable("SmsWrapper", "", e);
                    reset();
                }
            }
            // If both lookups failed, getMessage is null and the call here throws; the catch
            // leaves default values.
            try {
                getMessage.setAccessible(true);
                Object obj = getMessage.invoke(targetMessage);
                parseHeader(obj);
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating UserDataHeader from SmsMessage", e);
                reset();
            }
        }

        /**
         * Parses raw user data with the internal static SmsHeader.fromByteArray; null input keeps
         * defaults.
         */
        public UserDataHeader(byte[] userData) {
            reset();
            if (userData == null) {
                return;
            }
            try {
                Class hdr = Class.forName("com.android.internal.telephony.SmsHeader");
                Method getMessage = hdr.getDeclaredMethod("fromByteArray", new Class[]{byte[].class});
                getMessage.setAccessible(true);
                Object obj = getMessage.invoke(null, new Object[]{userData});
                parseHeader(obj);
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating UserDataHeader from SmsMessage", e);
                reset();
            }

        }


        public UserDataHeader() {
            reset();
        }

        /**
         * Replaces both objects instead of clearing them, so a reference taken earlier keeps its
         * old values.
         */
        private void reset() {
            concatRef = new ConcatRef();
            portAddrs = new PortAddrs();
        }

        /**
         * Each part loads itself and resets on its own errors; a null platform header leaves both
         * at their defaults.
         */
        private void parseHeader(Object tUserDataHeader) {
            reset();
            try {
                if (tUserDataHeader != null) {
                    concatRef.loadConcatRef(tUserDataHeader);
                    portAddrs.loadPortAddrs(tUserDataHeader);
                } else {
                    reset();
                }
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating UserDataHeader from SmsMessage", e);
                reset();
            }
        }
    }

    /**
     * Port pair where -1 means absent; getDestPort returns that -1 when no port header was found.
     */
    public static final class PortAddrs {

        public int destPort;
        public int origPort;

        public PortAddrs() {
            reset();
        }

        private void reset() {
            destPort = -1;
            origPort = -1;
        }

        /**
         * Reads the header's public portAddrs field, then its destPort and origPort; a null
         * portAddrs leaves both at -1, and any reflection failure resets them.
         */
        public final void loadPortAddrs(Object tUserDataHeader) {
            reset();
            try {
                Class subH = Class.forName("com.android.internal.telephony.SmsHeader$PortAddrs");
                Class hdr = Class.forName("com.android.internal.telephony.SmsHeader");
                Field portAddrs = hdr.getField("portAddrs");
                portAddrs.setAccessible(true);
                Object obj = portAddrs.get(tUserDataHeader);
                if (obj != null) {
                    Field destPort = subH.getField("destPort");
                    destPort.setAccessible(true);
                    Field origPort = subH.getField("origPort");
                    origPort.setAccessible(true);
                    this.destPort = destPort.getInt(obj);
                    this.origPort = origPort.getInt(obj);
                }
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating PortAddrs from SmsMessage", e);
                reset();
            }
        }

    }

    /**
     * Concatenation data where msgCount -1 means absent and seqNumber 0 means unknown.
     */
    public static final class ConcatRef {

        public int refNumber;
        public int seqNumber;
        public int msgCount;

        public ConcatRef() {
            reset();
        }

        private void reset() {
            refNumber = 0;
            seqNumber = 0;
            msgCount = -1;
        }

        /**
         * Reads the header's concatRef field and its three ints; a null concatRef keeps the
         * defaults, and any reflection failure resets all three values.
         */
        public final void loadConcatRef(Object tUserDataHeader) {
            reset();
            try {
                Class subH = Class.forName("com.android.internal.telephony.SmsHeader$ConcatRef");
                Class hdr = Class.forName("com.android.internal.telephony.SmsHeader");
                Field portAddrs = hdr.getField("concatRef");
                portAddrs.setAccessible(true);
                Object obj = portAddrs.get(tUserDataHeader);
                if (obj != null) {
                    Field refNumber = subH.getField("refNumber");
                    refNumber.setAccessible(true);
                    Field seqNumber = subH.getField("seqNumber");
                    seqNumber.setAccessible(true);
                    Field msgCount = subH.getField("msgCount");
                    msgCount.setAccessible(true);
                    this.refNumber = refNumber.getInt(obj);
                    this.seqNumber = seqNumber.getInt(obj);
                    this.msgCount = msgCount.getInt(obj);
                }
            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("SmsWrapper", "Error creating ConcatRef from SmsMessage", e);
                reset();
            }
        }
    }
}
