package tiny.lib.phone.mms;

/** The MMS settings the worker and the parser read. */
public final class MmsConfig {

	private MmsConfig() {
	}

	/** Whether the M-NotifyResp.ind goes to the message's content location rather than the MMSC's address. */
	public static boolean getNotifyWapMMSC() {
		return false;
	}

	/** Whether the parser reads the parts' Content-Disposition headers. */
	public static boolean getContentDispositionSupport() {
		return true;
	}
}
