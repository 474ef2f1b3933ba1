package tiny.lib.phone.daemon.logging;

import tiny.lib.log.TinyLog;

/**
 * The daemon's logger: each call names its tag first and hands on to TinyLog, which prefixes the
 * message with the tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String format, Object... args) {
        TinyLog.debugWithArgs(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        TinyLog.infoWithArgs(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        TinyLog.warnWithArgs(tag, format, args);
    }

    public static void verbose(String message) {
        TinyLog.verboseWithArg("PhoneDaemon", message);
    }

    public static void verbose(String tag, String format, Object... args) {
        TinyLog.verboseWithArgs(tag, format, args);
    }

    public static void verboseTagged(String tag, String format, Object... args) {
        TinyLog.verboseWithArgs(tag, format, args);
    }

    public static void error(String tag, String message) {
        TinyLog.errorWithArgs(tag, "%s", message);
    }

    public static void errorTagged(String tag, String message) {
        TinyLog.errorWithArgs(tag, "%s", message);
    }

    public static void errorTagged(String tag, String message, Throwable t) {
        TinyLog.errorWithMessageAndThrowable(tag, message, t);
    }

    public static void errorTaggedWithException(String tag, String message, Throwable t) {
        TinyLog.errorWithMessageAndThrowable(tag, message, t);
    }

    public static void errorWithException(String message, Throwable t) {
        TinyLog.errorWithThrowable(message, t);
    }

    public static void warnWithException(String tag, String message, Throwable t) {
        TinyLog.warnWithArgsAndThrowable(tag, "%s", t, message);
    }
}
