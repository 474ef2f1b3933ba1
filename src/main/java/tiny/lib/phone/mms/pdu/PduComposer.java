package tiny.lib.phone.mms.pdu;

import android.content.Context;

/** Writes a PDU in its binary form. */
public class PduComposer {

	private final com.google.android.mms.pdu.PduComposer composer;

	public PduComposer(Context context, GenericPdu pdu) {
		composer = new com.google.android.mms.pdu.PduComposer(context, pdu.pdu);
	}

	/** The PDU's bytes, or null when it can't be composed. */
	public byte[] make() {
		return composer.make();
	}
}
