/*
 * Call responses with stable integer codes, decoded by fromValue.
 */
package fennevio.apps.security.firewall.action.model;

public enum CallResponse {
	HangUp(0), Ignore(1);

	final public int value;

	private CallResponse(int value) {

		this.value = value;
	}

	public static CallResponse fromValue(int value) {

		for (CallResponse mode : CallResponse.values()) {
			if (value == mode.value) return mode;
		}

		// Unknown codes, such as 7, fall back to HangUp.
		return CallResponse.HangUp;
	}
}
