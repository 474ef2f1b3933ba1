package tiny.lib.phone.daemon.command;

import android.os.Parcel;
import android.os.SystemClock;

import tiny.lib.phone.daemon.logging.Logger;

/**
 * Base command, reflecting the data structure parsed from raw data.
 */
public class Command {

	/**
	 * Read object from parcel.
	 * 
	 * @param parcel
	 *            Parcel to read object from.
	 */
	protected void readFromParcel(final Parcel parcel) {

	}

	/**
	 * Write object to parcel.
	 * 
	 * @param parcel
	 *            Parcel to write to.
	 */
	protected void writeToParcel(final Parcel parcel) {

	}

	/** Command creation time. */
	private long creationTime;

	/** Serialized command data. */
	public byte[] data;

	/** {@code true} if parsing was successful. */
	public boolean parsedOk;

	/** Request serial. */
	public int requestSerial;

	/** Additional flags for command. */
	public int flags;

	/** Unsolicited flag. */
	public boolean unsolicited;

	/**
	 * Creates new command.
	 */
	protected Command() {
		// elapsedRealtime is monotonic, so getAgeMillis does not jump when the wall clock changes.
		this.creationTime = SystemClock.elapsedRealtime();
		this.parsedOk = true;
		this.requestSerial = 0;
		this.flags = 0;
	}

	/**
	 * Creates new command.
	 * 
	 * @param data
	 *            Serialized command data.
	 */
	public Command(byte[] data) {
		this();

		this.data = data;
		// Null or empty data is not parsed, so parsedOk stays true and payloadOffset stays 0.
		if (this.data != null && this.data.length > 0) {
			final Parcel dataParcel = dataToParcel();
			if (dataParcel != null) {
				// readFromParcel is virtual and runs inside this constructor, before subclass
				// field initializers. A subclass field with an initializer would overwrite the
				// value parsed here.
				this.parsedOk = deserialize(dataParcel);
				dataParcel.recycle();
			}
		}
	}

	/**
	 * Creates new command.
	 * 
	 * @param parcel
	 *            Parcel that contains serialized command.
	 */
	public Command(Parcel parcel) {
		this();

		if (parcel != null) {
			this.data = parcel.marshall();
			// Rewind so deserialize reads from the first byte.
			parcel.setDataPosition(0);
			this.parsedOk = deserialize(parcel);
		}
	}

	/**
	 * Clones command.
	 * 
	 * @param command
	 *            Command to clone.
	 */
	public Command(Command command) {
		this();

		// The data array is shared with the source command, not copied.
		this.data = command.data;
		this.parsedOk = command.parsedOk;
		this.payloadOffset = command.payloadOffset;

		Parcel dataParcel = dataToParcel();

		if (dataParcel != null) {
			// Recomputes payloadOffset using this object's own readFromParcel, so a subclass copy
			// takes its fields out of the payload. A failure here clears parsedOk, otherwise it
			// keeps the source's value.
			if (!deserialize(dataParcel)) {
				this.parsedOk = false;
			}
			dataParcel.recycle();
		}

		// These fields are not held in data, so they are copied by hand.
		copyFields(command, this);
	}

	/**
	 * Creates command from portion of given buffer.
	 * 
	 * @param len
	 *            Length of buffer portion to copy.
	 * @param buffer
	 *            Buffer to copy from.
	 */
	public Command(int len, byte[] buffer) {
		this();

		// Only the first len bytes are kept. Nothing is parsed, so parsedOk stays true and
		// payloadOffset stays 0.
		this.data = new byte[len];
		System.arraycopy(buffer, 0, this.data, 0, len);
	}

	/**
	 * Converts serialized data to parcel.
	 * 
	 * @return Parcel containing serialized data.
	 */
	private Parcel dataToParcel() {
		// Always returns a parcel, empty when there is no data. The caller owns it and must
		// recycle it.
		final Parcel dataParcel = Parcel.obtain();
		if (this.data != null && this.data.length > 0) {
			dataParcel.unmarshall(this.data, 0, this.data.length);
			dataParcel.setDataPosition(0);
		}
		return dataParcel;
	}

	/** Offset of payload data. */
	int payloadOffset = 0;

	/**
	 * Gets parcels containing payload data.
	 * 
	 * @return Parcel with payload.
	 */
	public final Parcel getPayloadParcel() {
		final Parcel payloadParcel = Parcel.obtain();
		// The payload is whatever readFromParcel did not consume. For example, a 12-byte header in
		// 40 bytes of data leaves 28 payload bytes.
		if (this.data != null && this.getDataSize() > this.payloadOffset) {
			payloadParcel.unmarshall(this.data, this.payloadOffset,
					this.getPayloadSize());
			payloadParcel.setDataPosition(0);
		}
		return payloadParcel;
	}

	/**
	 * Deserializes data from parcel.
	 * 
	 * @param dataParcel
	 *            Parcel to read data from.
	 * @return {@code true} if deserialization was successful.
	 */
	private boolean deserialize(final Parcel dataParcel) {
		try {
			this.readFromParcel(dataParcel);
			// The position after the subclass fields marks where the payload starts.
			this.payloadOffset = dataParcel.dataPosition();

		} catch (Throwable e) {
			Logger.warn("RILCommand", "DeSerialization of command %s failed",
					this, e);
			// On failure the whole data counts as payload.
			this.payloadOffset = 0;
			return false;
		}
		return true;
	}

	/**
	 * Serializes command to parcel.
	 * 
	 * @return Parcel with command data.
	 */
	public final Parcel serialize() {
		// data that could not be parsed is passed through unchanged
		if (hasData() && !this.parsedOk) {
			return dataToParcel();
		}

		final Parcel parcelData = Parcel.obtain();
		try {
			this.writeToParcel(parcelData);

		} catch (Throwable e) {
			Logger.warn("RILCommand", "Serialization of command %s failed",
					this, e);
			parcelData.recycle();

			// restore original parcel
			return dataToParcel();
		}

		// Bytes past the parsed fields are appended unchanged after the re-written fields.
		if (getPayloadSize() > 0) {
			final Parcel dataParcel = dataToParcel();
			if (dataParcel != null) {
				// Append payload from original data
				parcelData.appendFrom(dataParcel, this.payloadOffset,
						this.getDataSize() - this.payloadOffset);
				dataParcel.recycle();
			}
		}

		// The caller owns the returned parcel and must recycle it.
		return parcelData;
	}

	/**
	 * Gets size of command payload.
	 * 
	 * @return Size of payload data. 0 if no data.
	 */
	public final int getPayloadSize() {
		if (hasData()) {
			// For example, 40 bytes of data with offset 12 give 28.
			return getDataSize() - this.payloadOffset;
		} else {
			return 0;
		}
	}

	/**
	 * Data size.
	 * 
	 * @return Size of command data in bytes.
	 */
	public final int getDataSize() {
		return this.data != null ? this.data.length : 0;
	}

	/**
	 * Checks if command contains data.
	 * 
	 * @return {@code true} if command contains data.
	 */
	private boolean hasData() {
		return this.data != null && this.data.length > 0;
	}

	/**
	 * Command lifetime in milliseconds.
	 * 
	 * @return Difference between current realtime and command creation time in
	 *         milliseconds.
	 */
	public final long getAgeMillis() {
		return SystemClock.elapsedRealtime() - this.creationTime;
	}

	@Override
	public String toString() {
		return String.format("BASE: -------- [D:%s,R:%s]",
				Integer.valueOf(getPayloadSize()), getDataSize());
	}

	public static void copyFields(Command src, Command dst) {
		dst.requestSerial = src.requestSerial;
		dst.unsolicited = src.unsolicited;
		dst.flags = src.flags;
	}
}
