/*
 * Stores one SMS segment as a row of the sms_parts table, with rawSms, number and body passed
 * through masking converters and an index over number and refNumber. The SmsWrapper constructor
 * copies the segment fields from a wrapper. beforeSave packs the wrapper's three flags and PDU
 * string into rawSms, and afterLoad reverses that to rebuild the wrapper and reapplies the stored
 * slot number.
 */
package tiny.lib.phone.db;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.sms.SmsWrapper;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;

@Table(name = "sms_parts")
@Indexes(indexes =
        @Index(name = "sms_parts_key", columns = {
                @IndexColumn(name = RawSmsPart._number),
                @IndexColumn(name = RawSmsPart._refNumber)
        })
)
public class RawSmsPart extends PersistentDbObject {

    // Column names kept as compile-time constants so annotations such as the index above can refer
    // to them.
    public final static String _rawSms = "rawSms";
    public final static String _number = "number";
    public final static String _refNumber = "refNumber";
    public final static String _seqNumber = "seqNumber";
    public final static String _partsCount = "partsCount";
    public final static String _body = "body";
    public final static String _dstPort = "dstPort";
    public final static String _slotNumber = "slotNumber";

    @Column(unique = true, converter = NumberUtils.TextMasker.class)
    public String rawSms;

    @Column(unique = true, converter = NumberUtils.NumberMasker.class)
    public String number;

    @Column
    public int refNumber;
    @Column
    public int seqNumber;
    @Column
    public int partsCount;

    @Column(unique = true, converter = NumberUtils.TextMasker.class)
    public String body;

    @Column
    public int dstPort;
    @Column
    public int slotNumber;

    // Carries no @Column annotation; it is set by the SmsWrapper constructor or rebuilt from
    // rawSms in afterLoad.
    public SmsWrapper sms;

    public RawSmsPart() {
    }

    // Copies the segment fields out of the wrapper; rawSms stays null until beforeSave builds it
    // from sms.
    public RawSmsPart(SmsWrapper sms) {
        this.sms = sms;
        this.number = sms.getAddress();
        this.refNumber = sms.getRefNumber();
        this.seqNumber = sms.getSegmentIndex();
        this.partsCount = sms.getSegmentCount();
        this.body = sms.getBody();
        this.dstPort = sms.getDestPort();
        this.slotNumber = sms.slotNumber;
    }

    @Override
    public final void afterLoad() {
        super.afterLoad();

        // Returning here leaves sms untouched.
        if (StringUtils.isEmpty(rawSms)) {
            return;
        }

        // first three chars are flags, the rest is the stored pdu string
        SmsWrapper sms = null;
        // Ten characters means the three flag characters plus at least seven of PDU string, so
        // "100" followed by seven characters is the shortest accepted value; anything shorter sets
        // sms to null below.
        if (rawSms != null && rawSms.length() >= 10) {
            sms = SmsWrapper.create(
                    rawSms.charAt(0) != '0', // received
                    rawSms.charAt(1) != '0', // cdma
                    rawSms.charAt(2) != '0', // report
                    0,
                    rawSms.substring(3) // string
            );
        }
        this.sms = sms;

        if (this.sms != null) {
            // The slot number is stored in its own column rather than inside rawSms, so it is
            // copied onto the rebuilt wrapper.
            this.sms.slotNumber = slotNumber;
        }
    }

    @Override
    public final void beforeSave() {
        super.beforeSave();

        // Without a wrapper, rawSms keeps whatever value it already had.
        if (sms != null) {
            // The layout must match the character positions read in afterLoad: received, cdma and
            // status-report flags as '1' or '0', then the PDU string. A received, non-CDMA,
            // non-report message starts with "100".
            rawSms = new StringBuilder()
                    .append(sms. isReceived      ? '1' : '0')
                    .append(sms. isCdma          ? '1' : '0')
                    .append(sms. isStatusReport  ? '1' : '0')
                    .append(sms. pduString)
                    .toString();
        }
    }
}
