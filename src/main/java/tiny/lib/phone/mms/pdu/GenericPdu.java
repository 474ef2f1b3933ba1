package tiny.lib.phone.mms.pdu;

/** A parsed MMS PDU; holds the platform's PDU (com.google.android.mms.pdu) it reads from. */
public class GenericPdu {

	final com.google.android.mms.pdu.GenericPdu pdu;

	GenericPdu(com.google.android.mms.pdu.GenericPdu pdu) {
		this.pdu = pdu;
	}

	static GenericPdu wrap(com.google.android.mms.pdu.GenericPdu pdu) {
		if (pdu == null) return null;
		if (pdu instanceof com.google.android.mms.pdu.NotificationInd) {
			return new NotificationInd((com.google.android.mms.pdu.NotificationInd) pdu);
		}
		return new GenericPdu(pdu);
	}

	public int getMessageType() {
		return pdu.getMessageType();
	}

	public EncodedStringValue getFrom() {
		return EncodedStringValue.wrap(pdu.getFrom());
	}
}
