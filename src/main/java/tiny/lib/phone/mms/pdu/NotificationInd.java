package tiny.lib.phone.mms.pdu;

/** M-Notification.ind: announces an MMS waiting at the MMSC. */
public class NotificationInd extends GenericPdu {

	NotificationInd(com.google.android.mms.pdu.NotificationInd pdu) {
		super(pdu);
	}

	private com.google.android.mms.pdu.NotificationInd ind() {
		return (com.google.android.mms.pdu.NotificationInd) pdu;
	}

	public byte[] getContentLocation() {
		return ind().getContentLocation();
	}

	/** Expiry in seconds since the epoch. */
	public long getExpiry() {
		return ind().getExpiry();
	}

	public byte[] getTransactionId() {
		return ind().getTransactionId();
	}
}
