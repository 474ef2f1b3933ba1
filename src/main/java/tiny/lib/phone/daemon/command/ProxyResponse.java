package tiny.lib.phone.daemon.command;

/**
 * Response built for a given request.
 */
public final class ProxyResponse extends Response {
	/**
	 * Create new proxy response.
	 * 
	 * @param messageFrom
	 *            Message to relate.
	 * @param errorCode
	 *            Error code for response.
	 */
	public ProxyResponse(final RilMessage messageFrom, final int errorCode) {
		// Built without data. Type 0 marks it solicited, and the serial comes from the request's
		// initialSerial.
		type = 0;
		serial = messageFrom.initialSerial;
		error = errorCode;
		request = messageFrom;
	}
}
