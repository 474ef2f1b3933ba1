package tiny.lib.phone.mms.pdu;

import tiny.lib.phone.mms.MmsConfig;

/** Parses the binary form of an MMS PDU. */
public class PduParser {

	private final byte[] data;
	private final boolean parseContentDisposition;

	public PduParser(byte[] data, boolean parseContentDisposition) {
		this.data = data;
		this.parseContentDisposition = parseContentDisposition;
	}

	/** The parsed PDU, or null when the data is no valid PDU. */
	public GenericPdu parse() {
		return GenericPdu.wrap(new com.google.android.mms.pdu.PduParser(data, parseContentDisposition).parse());
	}

	public static boolean getContentDispositionSupport() {
		return MmsConfig.getContentDispositionSupport();
	}
}
