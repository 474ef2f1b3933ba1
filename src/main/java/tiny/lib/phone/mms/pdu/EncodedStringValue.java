package tiny.lib.phone.mms.pdu;

/** An encoded string header value of a PDU. */
public class EncodedStringValue {

	final com.google.android.mms.pdu.EncodedStringValue value;

	EncodedStringValue(com.google.android.mms.pdu.EncodedStringValue value) {
		this.value = value;
	}

	static EncodedStringValue wrap(com.google.android.mms.pdu.EncodedStringValue value) {
		return value == null ? null : new EncodedStringValue(value);
	}

	public String getString() {
		return value.getString();
	}
}
