package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import tiny.lib.phone.daemon.ril.RilMessageNames;

/**
 * Base response for parsing commands.
 */
public class Response extends Command {

	/** Minimal response length. */
	public static int minLength = 4;

	/** Response type. */
	protected int type;

	/** Message ID of an unsolicited response. */
	public int messageId;

	/** Serial of this response. */
	public int serial;

	/** error ID. */
	int error;

	/** Request that this response relates to. */
	public RilMessage request;

	/**
	 * Create response from command.
	 * 
	 * @param copy
	 *            Command to read.
	 */
	public Response(final Command copy) {
		// The Command copy constructor re-parses the shared data with this class's readFromParcel,
		// which fills type, serial and error.
		super(copy);
	}

	/**
	 * Copy response.
	 * 
	 * @param copy
	 *            Response to copy.
	 */
	public Response(final Response copy) {
		super(copy);

		// Copied fields replace the parsed ones. Unsolicited responses have no serial or error, so
		// both become -1 and request stays null.
		type = copy.type;

		if (isUnsolicited()) {
			messageId = copy.messageId;
			serial = -1;
			error = -1;
			return;
		}

		messageId = -1;
		serial = copy.serial;
		error = copy.error;

		request = copy.request;
	}

	/**
	 * Creates empty response.
	 */
	public Response() {

	}

	/**
	 * Create a new response with data from the Parcel
	 *
	 * @param data
	 *            The data for the response
	 */
	private Response(final Parcel data) {
		super(data);
	}

	/**
	 * Copy response.
	 * 
	 * @param in
	 *            Response to copy.
	 * @return Copy of response.
	 */
	public static Response copy(final Response in) {

		// Round-trips through serialize, so the current field values, not the original bytes,
		// become the new data. The constructor marshalls the parcel before it is recycled.
		Parcel p = in.serialize();
		Response m = new Response(p);
		p.recycle();
		copyFields(in, m);

		m.error = in.error;
		// request is not part of the parcel, so it is carried over by hand.
		m.request = in.request;

		return m;
	}

	/**
	 * Create new response from command.
	 * 
	 * @param in
	 *            Command to create response from.
	 * @return New response.
	 */
	public static Response fromCommand(final Command in) {

		// At least minLength (4) payload bytes are needed, enough for the type int. Shorter
		// commands give null.
		if (in.getPayloadSize() >= minLength) {
			return new Response(in);
		}

		return null;
	}

	/**
	 * Read response.
	 * 
	 * @param p
	 *            Parcel to read from.
	 */
	@Override
	protected void readFromParcel(final Parcel p) {
		super.readFromParcel(p);

		type = p.readInt();

		// Type 1 means unsolicited: type and messageId, 8 bytes. Otherwise: type, serial and
		// error, 12 bytes.
		if (isUnsolicited()) {
			messageId = p.readInt();
			serial = -1;
			error = -1;

		} else {
			messageId = -1;
			serial = p.readInt();
			error = p.readInt();
		}
	}

	/**
	 * Write response.
	 * 
	 * @param p
	 *            Parcel to write to.
	 */
	@Override
	protected void writeToParcel(final Parcel p) {
		super.writeToParcel(p);

		p.writeInt(type);
		// Must mirror the layout in readFromParcel.
		if (isUnsolicited()) {
			p.writeInt(messageId);
		} else {
			p.writeInt(serial);
			p.writeInt(error);
		}
	}

	/**
	 * Checks if this is an unsolicited response.
	 * 
	 * @return {@code true} if response type is 1.
	 */
	public final boolean isUnsolicited() {
		return type == 1;
	}

	@Override
	public String toString() {
		if (isUnsolicited()) {
			return String.format("RILD: -------- %s [D:%04d,R:%04d,A:%d]",
					RilMessageNames.describe(messageId), getPayloadSize(),
					getDataSize(), getAgeMillis());
		} else {
			String errorName;
			switch (error) {
			case 0:
				errorName = "SUCCESS";
				break;
			case 1:
				errorName = "RADIO_NOT_AVAILABLE";
				break;
			case 2:
				errorName = "GENERIC_FAILURE";
				break;
			case 3:
				errorName = "PASSWORD_INCORRECT";
				break;
			case 4:
				errorName = "SIM_PIN2";
				break;
			case 5:
				errorName = "SIM_PUK2";
				break;
			case 6:
				errorName = "REQUEST_NOT_SUPPORTED";
				break;
			case 7:
				errorName = "REQUEST_CANCELLED";
				break;
			case 8:
				errorName = "OP_NOT_ALLOWED_DURING_VOICE_CALL";
				break;
			case 9:
				errorName = "OP_NOT_ALLOWED_BEFORE_REG_NW";
				break;
			case 10:
				errorName = "SMS_SEND_FAIL_RETRY";
				break;
			case 11:
				errorName = "SIM_ABSENT";
				break;
			case 12:
				errorName = "SUBSCRIPTION_NOT_AVAILABLE";
				break;
			case 13:
				errorName = "MODE_NOT_SUPPORTED";
				break;
			case 14:
				errorName = "FDN_CHECK_FAILURE";
				break;
			case 15:
				errorName = "ILLEGAL_SIM_OR_ME";
				break;
			default:
				errorName = String.format("RIL_UNKNOWN_ERROR(0x%08x)", error);
				break;
			}

			return String.format("RILD: %08X [E:%s(%X),D:%04d,R:%04d,A:%d]",
					serial, errorName, error, getPayloadSize(), getDataSize(),
					getAgeMillis());
		}
	}

	/**
	 * Checks if this response has request.
	 * 
	 * @return {@code true} if the response relates to a request.
	 */
	public final boolean hasRequest() {
		return request != null;
	}
}
