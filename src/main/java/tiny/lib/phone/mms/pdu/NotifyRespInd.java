package tiny.lib.phone.mms.pdu;

import com.google.android.mms.InvalidHeaderValueException;

/** M-NotifyResp.ind: the answer to a notification, sent to the MMSC. */
public class NotifyRespInd extends GenericPdu {

	public NotifyRespInd(int mmsVersion, byte[] transactionId, int status) {
		super(create(mmsVersion, transactionId, status));
	}

	private static com.google.android.mms.pdu.NotifyRespInd create(int mmsVersion, byte[] transactionId, int status) {
		try {
			return new com.google.android.mms.pdu.NotifyRespInd(mmsVersion, transactionId, status);
		} catch (InvalidHeaderValueException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
