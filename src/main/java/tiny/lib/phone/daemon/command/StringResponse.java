package tiny.lib.phone.daemon.command;

import android.os.Parcel;

/**
 * Message with string response.
 */
public final class StringResponse extends Response {

	/** Primary string value. */
	public String stringValue;

	/** Secondary string value. */
	public String secondaryString;

	/** Integer value. */
	public int intValue;

	/**
	 * Create new string response.
	 * 
	 * @param command
	 *            Command to read.
	 */
	public StringResponse(final Response command) {
		super(command);
	}

	/**
	 * Read data from parcel.
	 * 
	 * @param parcel
	 *            Parcel to read from.
	 */
	@Override
	protected final void readFromParcel(final Parcel parcel) {
		super.readFromParcel(parcel);

		// Read after the Response header: a string, then an int. writeToParcel must keep this
		// order. secondaryString is never read from the parcel and stays null.
		stringValue = parcel.readString();
		secondaryString = null;
		intValue = parcel.readInt();
		secondaryString = null;
	}

	/**
	 * Write data to parcel.
	 * 
	 * @param parcel
	 *            Parcel to write to.
	 */
	@Override
	protected final void writeToParcel(final Parcel parcel) {
		super.writeToParcel(parcel);

		parcel.writeString(stringValue);
		parcel.writeInt(intValue);
	}
}
