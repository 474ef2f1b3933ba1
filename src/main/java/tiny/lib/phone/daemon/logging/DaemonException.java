package tiny.lib.phone.daemon.logging;

/**
 * A daemon failure with its result code; fatal marks one that the daemon can't recover from by
 * restarting the socket pair.
 */
public class DaemonException extends Exception {
    public final ResultCode code;
    public final boolean fatal;

    public DaemonException(ResultCode code) {
        this(code, code.name(), false);
    }

    public DaemonException(ResultCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
        this.fatal = false;
    }

    public DaemonException(ResultCode code, String message, boolean fatal) {
        super(message);
        this.code = code;
        this.fatal = fatal;
    }
}
