/*
 * Static logging facade over Android Logcat that filters each call by one shared numeric level,
 * formats messages with String.format, and mirrors selected messages into an in-memory list of
 * recent entries. init resolves the application context, the Logcat tag and an optional level
 * override from resources, then hands the context to CrashHandler; calls made before init use the
 * default tag and the debug level set by the static initializer. Each logging method checks the
 * level first, writes to Logcat, and may then call addEntry, which appends a timestamped LogEntry2
 * under the shared lock and trims the list to CrashHandler.maxLines. Throwables are rendered by
 * logThrowable in Logcat-sized chunks and by describeThrowable as one string for the buffer.
 */
package tiny.lib.log;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.LinkedList;

import tiny.lib.misc.text.ResourceUtils;

public final class TinyLog {

    /**
     * Mirrors of the current level for callers that want to skip building arguments; only setLevel
     * updates them, so writing them directly does not change filtering.
     */
    public static boolean verboseEnabled;
    public static boolean debugEnabled;
    public static boolean infoEnabled;
    public static boolean warnEnabled;
    public static boolean errorEnabled;

    @Nullable
    private static Context appContext;

    /**
     * Threshold compared against the LEVEL_* constants: a call logs only when this value is at
     * least its own constant, so larger values let more through.
     */
    private static int level;

    /**
     * Used as the Logcat tag by every method; init replaces it, so messages logged before init
     * carry this default.
     */
    public static String tag = "TinyLogDefault";

    /**
     * Guards init's updates to appContext and tag and each append-and-trim of recentEntries in
     * addEntry.
     */
    private final static Object lock = new Object();

    /**
     * Oldest entry at the head, newest at the tail; addEntry keeps its size at or below
     * CrashHandler.maxLines.
     */
    static LinkedList<LogEntry2> recentEntries = new LinkedList<LogEntry2>();
    /**
     * Gates buffering for the plain debug, verbose, info, warn and errorWithArg calls; the other
     * error methods and the throwable variants buffer even when this is false.
     */
    private static boolean fileLoggingEnabled = false;

    static {
        // Runs when the class is first loaded, so filtering starts at LEVEL_DEBUG and all five
        // enabled flags start true until init or setLevel changes them.
        TinyLog.setLevel(TinyLog.LEVEL_DEBUG);
    }

    @Nullable
    private static Throwable pendingError;
    private static boolean pendingFlag;

    /**
     * Stores the error and fatal flag of the most recent call; a later call overwrites both.
     */
    static void setPendingError(Throwable error, boolean fatal) {
        pendingError = error;
        pendingFlag = fatal;
    }

    /**
     * Formats without any level check; a null template becomes "emptyMessage" and any Throwable
     * thrown by String.format becomes a fallback message, so a bad template does not stop the
     * report. The message is logged at error priority and passed as an AssertionError to
     * CrashHandler.reportCrash with appContext, which is null until init has stored a context.
     */
    public static void wtf(String messageTemplate, Object... args) {
        String message;
        try {
            message = (messageTemplate == null) ? "emptyMessage" : String.format(messageTemplate, args);
        } catch (Throwable t) {
            message = "exception during formatting message: " + t.getMessage();
        }
        Log.e(tag, message);
        AssertionError crash = new AssertionError(message);
        CrashHandler.reportCrash(appContext, crash);
    }

    /**
     * Same flow as wtf, but the cause goes to Log.e for its stack trace and is wrapped in a
     * RuntimeException; a null template is not special-cased, so the formatting failure ends up in
     * the fallback message.
     */
    public static void wtfWithCause(String messageTemplate, Throwable cause, Object... args) {
        String message;
        try {
            message = String.format(messageTemplate, args);
        } catch (Throwable t) {
            message = "exception during formatting message: " + t.getMessage();
        }
        Log.e(tag, message, cause);
        RuntimeException crash = new RuntimeException(message, cause);
        CrashHandler.reportCrash(appContext, crash);
    }

    /**
     * Reports only when condition is false; a true condition returns before anything is formatted.
     */
    public static void wtfIf(boolean condition, String messageTemplate, Object... args) {
        if (condition) {
            return;
        }
        wtf(messageTemplate, args);
    }

    /**
     * If the template contains '%', the message becomes its first format argument;
     * otherwise the template is used as a prefix of the formatted message.
     */
    private static String formatMessage(String messageTemplate, String message, Object... args) {
        try {
            // Example: template "Loaded %s in %d ms", message "cfg", args [12]; args shift right
            // by one, arguments becomes ["cfg", 12] and the result is "Loaded cfg in 12 ms".
            if (messageTemplate != null && messageTemplate.contains("%")) {
                if (args != null && args.length > 0) {
                    Object[] arguments = new Object[args.length + 1];
                    System.arraycopy(args, 0, arguments, 1, args.length);
                    arguments[0] = message;
                    message = String.format(messageTemplate, arguments);
                } else {
                    // With no args the message fills the template alone, so a template that needs
                    // more than one argument throws and falls into the catch.
                    message = String.format(messageTemplate, message);
                }
            } else {
                // Here message itself is the format string: template "Net", message "code %d",
                // args [5] gives "Net: code 5". A null template prints as "null", and a '%'
                // specifier in message with null args throws a missing-argument error that is
                // caught below.
                message = messageTemplate + separator + String.format(message, args);
            }
        } catch (IllegalFormatException e) {
            message = "Format exception with message '" + e.getMessage()
                    + "' while formating ('" + messageTemplate + "', '"
                    + message + "', " + (args != null ? Arrays.toString(args) : "null") + ")";
        }
        return message;
    }

    public static void debug(String messageTemplate, Object... args) {
        // The level check comes first so disabled calls skip formatting; String.format here is
        // unguarded, so a bad template throws to the caller.
        if (level < LEVEL_DEBUG) return;

        String message = String.format(messageTemplate, args);
        Log.d(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_DEBUG, message);
        }
    }

    public static void debugWithArg(String messageTemplate, String message) {
        if (level < LEVEL_DEBUG) return;

        message = formatMessage(messageTemplate, message, (Object[]) null);
        Log.d(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_DEBUG, message);
        }
    }

    public static void debugWithArgs(String messageTemplate, String message, Object... args) {
        if (level < LEVEL_DEBUG) return;

        message = formatMessage(messageTemplate, message, args);

        Log.d(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_DEBUG, message);
        }
    }

    public static void debugWithThrowable(String template, String message, Throwable throwable, Object ... args) {
        if (level < LEVEL_DEBUG) return;

        // Template, separator and message are joined before formatting, so a '%' in message also
        // consumes args. Both buffered entries are tagged LEVEL_ERROR and are added whether or not
        // file logging is enabled.
        message = String.format(template + separator + message, args);
        Log.d(tag, message, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    /**
     * Reports a debug error; throws it when the debug level is enabled.
     *
     * @param template message template
     * @param args arguments for template
     */
    public static void debugCheck(String template, Object... args) {
        debugFail(template, null, args);
    }

    public static void debugFail(String template, @Nullable Throwable throwable, Object... args) {
        // Formatting happens before any level check, so a bad template throws
        // IllegalFormatException even when debug logging is off.
        String message = String.format(template, args);
        RuntimeException error = new RuntimeException("Debug error " + message, throwable);
        // errorWithThrowableArgs formats the template again and logs the wrapper, whose cause
        // chain includes throwable. At the default LEVEL_DEBUG the error is then thrown, so
        // callers get a RuntimeException unless the level was lowered.
        errorWithThrowableArgs(template, error, args);
        if (level >= LEVEL_DEBUG) {
            throw error;
        }
    }

    public static void errorWithArg(String messageTemplate, String message) {
        if (level < LEVEL_ERROR) return;

        message = formatMessage(messageTemplate, message, (Object[]) null);
        Log.e(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_ERROR, message);
        }
    }

    public static void error(String messageTemplate, Object... args) {
        if (level < LEVEL_ERROR) return;

        String message = String.format(messageTemplate, args);
        Log.e(tag, message);
        // Unlike the non-error methods, this buffers regardless of fileLoggingEnabled.
        addEntry(LEVEL_ERROR, message);
    }

    public static void errorWithThrowable(String message, Throwable throwable) {
        if (level < LEVEL_ERROR) return;

        Log.e(tag, message);
        // Logcat gets the message line and then the full cause chain in chunks, while the buffer
        // gets the message plus describeThrowable's single string.
        logThrowable(tag, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    public static void errorWithArgs(String messageTemplate, String message, Object... args) {
        if (level < LEVEL_ERROR) return;

        message = formatMessage(messageTemplate, message, args);

        Log.e(tag, message);
        addEntry(LEVEL_ERROR, message);
    }


    public static void errorWithMessageAndThrowable(String messageTemplate, String message, Throwable throwable) {
        if (level < LEVEL_ERROR) return;

        // Logcat shows the template joined to the message, but the buffered entry below holds only
        // the message.
        Log.e(tag, messageTemplate + separator + message);
        logThrowable(tag, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    public static void errorWithThrowableArgs(String messageTemplate, Throwable throwable, Object... args) {
        if (level < LEVEL_ERROR) return;

        String message = String.format(messageTemplate, args);
        Log.e(tag, message);
        logThrowable(tag, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    public static void errorWithArgsAndThrowable(String messageTemplate, String message,
                                                 Throwable throwable, Object... args) {
        if (level < LEVEL_ERROR) return;

        // Only message acts as a format string; the template is prefixed literally, so a '%' in
        // messageTemplate is kept as written.
        message = messageTemplate + separator + String.format(message, args);
        Log.e(tag, message);
        logThrowable(tag, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    public static String describeThrowable(final Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        // Starts with an empty indent; topThrowable must be non-null because appendCauseChain
        // calls getClass on it first.
        appendCauseChain(builder, "", throwable);
        return builder.toString();
    }

    /**
     * Upper bound on the characters grouped into one Log.println call.
     */
    private final static int MAX_LOGCAT_COLUMNS = 4000;

    private static void logThrowable(String tag, final Throwable topThrowable) {
        // Shadows the static level field; this is the Android priority passed to Log.println, not
        // the TinyLog filter.
        int level = Log.ERROR;

        Throwable throwable = topThrowable;
        StringBuilder stacks = new StringBuilder(); // to put to Logcat
        StringBuilder throwableDescription = new StringBuilder();
        StringBuilder indent = new StringBuilder();

        // Flush to Logcat in chunks so a single line does not exceed the Logcat limit
        while (throwable != null) {
            appendThrowable(throwableDescription, indent.toString(), throwable);

            // Example: 3500 gathered chars plus a 600-char block gives 4100 > 4000, so the 3500
            // are printed first and the block starts a new chunk. A single block longer than the
            // limit is not split and is printed as one line.
            if (stacks.length() + throwableDescription.length() > MAX_LOGCAT_COLUMNS) {
                if (stacks.length() > 0) {
                    Log.println(level, tag, stacks.toString());
                }
                stacks.setLength(0);
            }

            stacks.append(throwableDescription.toString());
            throwableDescription.setLength(0);
            throwable = throwable.getCause();
            // The "in case of:" header is staged in throwableDescription so it is counted and
            // printed together with the next cause's block; each cause level indents one more
            // space.
            if (throwable != null) {
                throwableDescription.append(indent);
                throwableDescription.append("in case of: \n");
                indent.append(" ");
            }
        }
        // A null topThrowable skips the loop and prints nothing here.
        if (stacks.length() > 0) {
            Log.println(level, tag, stacks.toString());
        }
    }

    /**
     * Called only by logThrowable; the header line gets indent, and each frame line gets indent
     * plus one space.
     */
    private static void appendThrowable(StringBuilder builder, String indent, Throwable throwable) {
        builder.append(indent);
        builder.append("Exception ");

        builder.append(throwable.getClass().getName());
        builder.append(" with message '");
        builder.append(throwable.getMessage());
        builder.append("'\n");

        appendStackTrace(builder, indent, throwable.getStackTrace());
    }

    private static void appendStackTrace(StringBuilder builder, String indent,
                                         StackTraceElement[] stackTrace) {
        // One line per frame as " at Class.method(File:line)"; a null file name prints as "null",
        // and frames without line information show the negative number getLineNumber returns.
        for (StackTraceElement frame : stackTrace) {
            builder.append(indent);
            builder.append(" ");
            builder.append("at ");
            builder.append(frame.getClassName());
            builder.append(".");
            builder.append(frame.getMethodName());
            builder.append("(");
            builder.append(frame.getFileName());
            builder.append(":");
            builder.append(Integer.toString(frame.getLineNumber()));
            builder.append(")\n");
        }
    }

    /**
     * Unlike appendThrowable, the "Exception" header is never indented, and "in case of " has no
     * newline, so a cause's header continues that line. A two-level chain gives the top header,
     * its frames at one space, " in case of Exception ... with message '...'", then the cause's
     * frames at two spaces.
     */
    private static void appendCauseChain(StringBuilder builder, String indent,
                                         final Throwable topThrowable) {
        Throwable throwable = topThrowable;
        String indentInCause = indent;

        while (true) {
            builder.append("Exception ");

            builder.append(throwable.getClass().getName());
            builder.append(" with message '");
            builder.append(throwable.getMessage());
            builder.append("'\n");

            appendStackTrace(builder, indentInCause, throwable.getStackTrace());

            throwable = throwable.getCause();
            if (throwable == null) {
                break;
            }

            builder.append(indentInCause);
            builder.append(" ");
            builder.append("in case of ");
            indentInCause += " ";
        }
    }

    /**
     * Larger values are more verbose, from LEVEL_ERROR at 10 up to LEVEL_DEBUG at 50.
     */
    public static final int LEVEL_ERROR = 10;
    public static final int LEVEL_WARN = 20;
    public static final int LEVEL_INFO = 30;
    public static final int LEVEL_VERBOSE = 40;
    public static final int LEVEL_DEBUG = 50;

    public static void infoWithArg(String messageTemplate, String message) {
        // Info sits below verbose and debug, so LEVEL_INFO enables this call but disables those
        // two.
        if (level < LEVEL_INFO) return;

        message = formatMessage(messageTemplate, message, (Object[]) null);
        Log.i(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_INFO, message);
        }
    }

    public static void info(String message, Object... args) {
        if (level < LEVEL_INFO) return;

        message = String.format(message, args);
        Log.i(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_INFO, message);
        }
    }

    public static void infoWithArgs(String messageTemplate, String message, Object... args) {
        if (level < LEVEL_INFO) return;

        message = formatMessage(messageTemplate, message, args);

        Log.i(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_INFO, message);
        }
    }

    /**
     * @param context any application context
     */
    public static void init(@Nullable Context context) {
        if (context != null && context != null) {
            synchronized (lock) {
                // Stores the process-wide application context rather than the caller's component.
                appContext = context.getApplicationContext();

                if (appContext != null) {
                    // A non-empty "log_override_tag" string resource wins; otherwise the tag is
                    // the last dot-separated segment of the package name when it has at least five
                    // characters, else the whole package name. For example "org.sample.player"
                    // gives "player", while "org.sample.app" keeps the full name because "app" has
                    // three characters.
                    String specifiedTag = ResourceUtils.getStringOrDefault(appContext,
                            "log_override_tag", null);
                    if (specifiedTag != null && specifiedTag.length() != 0) {
                        tag = specifiedTag;
                    } else {
                        tag = appContext.getPackageName();
                        int pos = tag.lastIndexOf(".");
                        if (pos < 0) {
                            tag = appContext.getPackageName();
                        } else {
                            if ((tag = tag.substring(pos + 1, tag.length())).length() < 5) {
                                tag = appContext.getPackageName();
                            }
                        }
                    }
                    // A negative result leaves the current level untouched; any non-negative
                    // value, even one between the LEVEL_* constants, is applied as is.
                    int level = ResourceUtils.getIntegerOrDefault(appContext, "log_override_level");
                    if (level >= 0) {
                        setLevel(level);
                    }
                }
            }
        }
        // Runs outside the lock and even for a null context, passing whatever appContext holds,
        // which is null if no earlier init stored one.
        CrashHandler.install(appContext);
    }

    /**
     * Record of one buffered message; time and thread are captured in the constructor, so they
     * describe the thread that called addEntry at the moment of logging.
     */
    static final class LogEntry2 {
        private final String message;
        private final long timeMillis;
        private final int level;
        public final String threadName;
        public final long threadId;

        LogEntry2(int level, String message) {
            this.message = message;
            this.timeMillis = System.currentTimeMillis();
            this.level = level;

            Thread thread = Thread.currentThread();
            this.threadName = thread.getName();
            this.threadId = thread.getId();
        }

        /**
         * One formatter shared by all entries; its pattern has no year or time zone.
         */
        private static final SimpleDateFormat dateFormat =
                new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        private String cachedString;

        @Override
        public final String toString() {
            // The text is built on first use and reused after that; levels outside the six
            // constants get the letter "U". The result reads as the letter, "/ ", the formatted
            // time, ": " and the message.
            if (cachedString == null) {
                String tag = "U";
                switch (this.level) {
                    case TinyLog.LEVEL_DEBUG:
                        tag = "D";
                        break;
                    case TinyLog.LEVEL_VERBOSE:
                        tag = "V";
                        break;
                    case TinyLog.LEVEL_INFO:
                        tag = "I";
                        break;
                    case TinyLog.LEVEL_WARN:
                        tag = "W";
                        break;
                    case TinyLog.LEVEL_ERROR:
                        tag = "E";
                        break;
                    case TinyLog.LEVEL_ASSERT:
                        tag = "A";
                        break;
                }

                cachedString = tag + "/ " + dateFormat.format(new Date(this.timeMillis)) +
                        ": " + this.message;
            }
            return this.cachedString;
        }
    }

    /**
     * Append and trim run under one lock so concurrent callers cannot interleave them. Example:
     * with maxLines of 3 and three entries, adding a fourth gives excess 1, so the oldest entry is
     * removed.
     */
    private static void addEntry(int level, String message) {
        synchronized (lock) {
            TinyLog.recentEntries.add(new LogEntry2(level, message));
            int excess = TinyLog.recentEntries.size() - CrashHandler.maxLines;
            while (excess-- > 0) {
                TinyLog.recentEntries.removeFirst();
            }
            return;
        }
    }

    /**
     * Joins template and message in formatMessage and in the variants that prefix a template; it
     * is only read at call time, after class initialization has set it.
     */
    private static String separator = ": ";

    static final class LogException extends Exception {
    }

    /**
     * Each flag is true when the level reaches its constant; setLevel(LEVEL_INFO) leaves info,
     * warn and error on and turns verbose and debug off.
     */
    public static void setLevel(int level) {
        TinyLog.level = level;
        debugEnabled = level >= LEVEL_DEBUG;
        verboseEnabled = level >= LEVEL_VERBOSE;
        infoEnabled = level >= LEVEL_INFO;
        warnEnabled = level >= LEVEL_WARN;
        errorEnabled = level >= LEVEL_ERROR;
    }

    public static void verboseWithArg(String messageTemplate, String message) {
        // Verbose ranks between info and debug, so LEVEL_VERBOSE enables this call but not debug.
        if (level < LEVEL_VERBOSE) return;

        message = formatMessage(messageTemplate, message, (Object[]) null);
        Log.v(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_VERBOSE, message);
        }
    }

    public static void verbose(String messageTemplate, Object... args) {
        if (level < LEVEL_VERBOSE) return;

        String message = String.format(messageTemplate, args);
        Log.v(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_VERBOSE, message);
        }
    }

    public static void verboseWithArgs(String messageTemplate, String message, Object... args) {
        if (level < LEVEL_VERBOSE) return;

        message = formatMessage(messageTemplate, message, args);

        Log.v(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_VERBOSE, message);
        }
    }

    public static void warnWithArg(String messageTemplate, String message) {
        if (level < LEVEL_WARN) return;

        message = formatMessage(messageTemplate, message, (Object[]) null);
        Log.w(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_WARN, message);
        }
    }

    public static void warn(String messageTemplate, Object... args) {
        if (level < LEVEL_WARN) return;

        String message = String.format(messageTemplate, args);
        Log.w(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_WARN, message);
        }
    }

    public static void warnWithArgs(String messageTemplate, String message, Object... args) {
        if (level < LEVEL_WARN) return;

        message = formatMessage(messageTemplate, message, args);

        Log.w(tag, message);
        if (fileLoggingEnabled) {
            addEntry(LEVEL_WARN, message);
        }
    }

    public static void warnWithThrowable(String messageTemplate, Throwable throwable, Object... args) {
        if (level < LEVEL_WARN) return;

        String message = String.format(messageTemplate, args);
        Log.w(tag, message, throwable);
        // Logs to Logcat at warning priority but buffers both entries as LEVEL_ERROR, whether or
        // not file logging is enabled.
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    public static void warnWithArgsAndThrowable(String template, String message, Throwable throwable, Object ... args) {
        if (level < LEVEL_WARN) return;

        // As with debugWithThrowable, message is part of the format string, so its '%' specifiers
        // consume args.
        message = String.format(template + separator + message, args);
        Log.w(tag, message, throwable);
        addEntry(LEVEL_ERROR, message);
        addEntry(LEVEL_ERROR, describeThrowable(throwable));
    }

    /**
     * Used by LogEntry2 for the "A" letter; passing it to setLevel turns every level check off,
     * because the lowest threshold is LEVEL_ERROR at 10.
     */
    static final int LEVEL_ASSERT = 0;

    /**
     * @return log directory provided by the crash handler
     */
    public static File getLogDirectory() {
        // Delegates fully to CrashHandler; this class applies no checks to the result.
        return CrashHandler.getDumpDirectory();
    }

    /**
     * Contract for a supplier of log files that also reports whether logging is on; nothing in
     * this class calls it.
     */
    public interface LogFileSource {

        File[] getLogFiles();

        boolean isLoggingEnabled();
    }

    public static void enableFileLogging() {
        // Only turns buffering on; this class has no method that turns it off, and it affects only
        // the calls that check the flag.
        fileLoggingEnabled = true;
    }

}
