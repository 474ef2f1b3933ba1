package tiny.lib.phone.daemon.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.phone.daemon.command.Command;

/**
 * Command reader interface.
 */
public interface CommandCodec<T extends Command> {

	/**
	 * Read command to buffer.
	 * 
	 * @param inputStream
	 *            Input stream to read message from.
	 * @param buf
	 *            Buffer where to save command.
	 * @return Command object read.
	 * @throws IOException
	 *             If I/O error occurs during reading command.
	 */
	T readCommand(InputStream inputStream, byte[] buf) throws IOException;

	/**
	 * Write command.
	 * 
	 * @param outStream
	 *            Output stream to write message to.
	 * @param c
	 *            Command to write.
	 * @throws IOException
	 *             If I/O error occurs during write operation.
	 */
	void writeCommand(OutputStream outStream, T c) throws IOException;

}
