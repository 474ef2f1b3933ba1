package tiny.lib.phone.daemon.command;

/**
 * Command carrying raw bytes that were found instead of a valid message length.
 */
public final class MagicCommand extends Command {
	/**
	 * The bytes still pass through Command(byte[]), which tries to unmarshall them.
	 */
	public MagicCommand(final byte[] buf) {
		super(buf);
	}
}
