/*
 * Frames commands on a byte stream: each message is a 4-byte big-endian length followed by that
 * many bytes. readCommand fills the caller's buffer and hands the bytes to the overridable
 * createCommand, while writeCommand serializes a command and prepends its size in the same layout.
 * A length outside 0..8192 yields a MagicCommand holding the four raw bytes, which writeCommand
 * sends back unframed.
 */
package tiny.lib.phone.daemon.io;

import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.command.MagicCommand;
import tiny.lib.phone.daemon.logging.Logger;

/**
 * Base command reader implementation.
 */
public class BaseCommandIO<T extends Command> implements CommandCodec<T> {
	/** Buffer for writing command header. */
	private final byte[] header = new byte[4];

	/**
	 * Get new command.
	 * 
	 * @param length
	 *            Length of command.
	 * @param buffer
	 *            Buffer for containing command.
	 * @return New command object.
	 */
	public Command createCommand(int length, byte[] buffer) {

		// Copies the first length bytes, so the command keeps its data after buf is reused for the
		// next read.
		return new Command(length, buffer);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final T readCommand(final InputStream inputStream,
			final byte[] buf) throws IOException {

		T ret = null;

		int left = 4;
		int totalRead = 0;

		// read may return fewer bytes than asked, so this loop continues until 4 bytes arrive or
		// the stream ends.
		for (;;) {
			int read = inputStream.read(buf, totalRead, left);
			if (read < 0)
				break;

			totalRead += read;
			left -= read;
			if (left <= 0)
				break;
		}

		if (left > 0) {
			Logger.errorTagged("BaseRILCommandIO",
					"Hit EOS reading message length");
			throw new IOException("Hit EOS reading message length");
		}

		// For example, bytes 00 00 01 00 decode to 256.
		int messageLength = ((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16)
				| ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);

		// A length outside the valid range is treated as raw magic bytes
		final MagicCommand magic;
		// Any accepted length is at most 8192, so buf must hold at least that many bytes.
		if (messageLength > 8192 || messageLength < 0) {
			Logger.warn("MagicCommand", "test(): found magic: 0x%08X",
					messageLength);
			magic = new MagicCommand(new byte[] { buf[0], buf[1], buf[2],
					buf[3] });
		} else {
			magic = null;
		}

		if (magic != null)
			return (T) magic;

		// A zero length asks read for no bytes; it returns 0, and the loop ends with an empty
		// command.
		left = messageLength;
		totalRead = 0;

		for (;;) {
			int read = inputStream.read(buf, totalRead, left);
			if (read < 0) {
				Logger.errorTagged("BaseRILCommandIO",
						"Hit EOS reading message.  messageLength=" + messageLength
								+ " remaining=" + left);
				// The stream ending inside a message body returns null instead of throwing.
				return null;
			}

			totalRead += read;
			left -= read;
			if (left <= 0)
				break;
		}

		ret = (T) createCommand(messageLength, buf);

		return ret;
	}

	@Override
	public final void writeCommand(final OutputStream outStream,
			final T c) throws IOException {

		// Magic bytes are written without a header, the same way they were read.
		if (c instanceof MagicCommand) {
			Logger.warn("BaseRILCommandIO", "writeCommand(): writing magic %s",
					c);
			outStream.write(c.data);
			return;
		}

		Parcel p = c.serialize();
		p.setDataPosition(0);

		int dataSize = p.dataSize();
		header[0] = (byte) ((dataSize >> 24) & 0xff);
		header[1] = (byte) ((dataSize >> 16) & 0xff);
		header[2] = (byte) ((dataSize >> 8) & 0xff);
		header[3] = (byte) (dataSize & 0xff);

		// send command
		outStream.write(header);
		outStream.write(p.marshall());
		p.recycle();
	}

}
