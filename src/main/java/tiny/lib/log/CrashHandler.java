/*
 * Installs a process-wide uncaught exception handler that writes a crash report to disk, posts a
 * notification pointing at the report, and then kills the process. Each crash gets its own
 * timestamped directory under the app data's cache/crash_dump. The report holds package and build
 * details, the failing thread and its cause chain, every thread's stack, the output of registered
 * dumper classes, recent TinyLog entries and the tail of logcat. All state is static: the
 * application context, the notification manager, the single handler instance, and flags that stop
 * it from being registered twice or handling a crash twice. A notification is posted only once
 * install has received a non-null Context.
 */
package tiny.lib.log;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.io.Utf8FileWriter;
import tiny.lib.misc.text.ResourceUtils;

/**
 * The constructor is private, so install is the only place an instance is made, and it registers
 * that instance as the default handler.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static Context appContext;
	private static NotificationManager notificationManager;

	private static CrashHandler instance;

	/**
	 * Set by the constructor, so after the first registration install never creates a second
	 * handler.
	 */
	private static boolean installed;
	static {
		// Runs at class load with no context, so the handler is already registered before any
		// caller supplies a Context; a later install(context) only fills in the context and
		// notification manager.
		CrashHandler.install(null);
	}

	private CrashHandler() {
		installed = true;
		instance = this;
		// Called for its side effect of creating the crash_dump directory early; the returned
		// directory is discarded here.
		getDumpDirectory();
	}

	static void install(@Nullable Context context) {
		// Only the first non-null context is kept, and it is reduced to the application context;
		// later contexts are ignored.
		if ((appContext == null) && (context != null)) {
			appContext = context.getApplicationContext();
			if (notificationManager == null) {
				notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			}
		}

		// This check comes after the context step, so a context passed after the static
		// initializer has run is still recorded.
		if (installed) {
			return;
		}

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	/**
	 * Lets callers report a throwable directly through the same handleCrash path, which ends by
	 * killing the process; it returns without reporting if no context is known.
	 */
	static void reportCrash(Context context, Throwable rootCause) {
		if (instance == null) {
			install(context);
		}

		if ((appContext == null) || (instance == null)) {
			return;
		}

		instance.handleCrash(Thread.currentThread(), rootCause);
	}

	/**
	 * Looks up the report activity by name and maps it through ExFactory. If the class is absent
	 * or resolves to null, the result is an empty Intent with no target. Otherwise crashFiles[0]
	 * is the main dump and the remaining files become URIs under crash_streams: with three files,
	 * crash_file is the first path and crash_streams holds two URIs.
	 */
	private static Intent createReportIntent(File[] crashFiles) {
		Class<?> reportActivity = null;
		try {
			reportActivity = Class.forName("tiny.lib.log.ui.CrashReportActivity");
		} catch (ClassNotFoundException ignored) {
		}

		if (reportActivity != null) {
			reportActivity = ExFactory.resolveClass(reportActivity);
		}

		Intent notifyIntent;

		if (reportActivity == null) {
			notifyIntent = new Intent();
		} else {
			notifyIntent = new Intent(appContext, reportActivity);
			notifyIntent.addFlags(0
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			notifyIntent.putExtra("crash_file", crashFiles[0].getAbsolutePath());
			notifyIntent.putExtra("crash_dir", crashFiles[0].getParent());
			notifyIntent.putExtra("crash_fatal", true);
			notifyIntent.putExtra("no_desc", false);
			if (crashFiles.length > 1) {
				final ArrayList<Uri> att = new ArrayList<Uri>(crashFiles.length - 1);
				for (int i = 1; i < crashFiles.length; i++) {
					att.add(Uri.fromFile(crashFiles[i]));
				}
				notifyIntent.putParcelableArrayListExtra("crash_streams", att);
			}
			// Same id as the notification posted in showCrashNotification.
			notifyIntent.putExtra("crash_notify_id", 196607);
		}

		return notifyIntent;
	}

	/**
	 * Resolves a string resource by name, so a host app can supply its own text; falls back to
	 * defaultValue when there is no context or the resource id is 0.
	 */
	private static String getStringResource(String name, String defaultValue) {
		String result = defaultValue;

		final Context context = appContext;
		if (context != null) {
			final int resId = ResourceUtils.getResourceId(context, "string", name);
			if (resId != 0) {
				result = context.getString(resId);
			}
		}

		return result;
	}

	private static void showCrashNotification(File[] crashFiles) {
		TinyLog.error("adding crash notification");
		// A drawable named log_override_notify_icon is used if the app has one; otherwise the
		// system error icon is used.
		final int icon = ResourceUtils.getResourceId(appContext, "drawable", "log_override_notify_icon");
		int appIcon = (icon != 0) ? icon : android.R.drawable.stat_notify_error;

		CharSequence appName = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
		if (appName == null) {
			appName = "TinyApp";
		}

		final String tickerTemplate = getStringResource("lib_log_notify_ticker_message", "%s crashed");
		// The template is expected to hold one %s for the app label; the default yields "<label>
		// crashed".
		final CharSequence ticker = String.format(tickerTemplate, appName);
		final CharSequence title = appName;
		final CharSequence text = getStringResource("lib_log_notify_content_message", "I have crashed, select to send report");

		final Intent notifyIntent = createReportIntent(crashFiles);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent so the extras point at this
		// crash's files; API 31 and later require the mutability flag.
		final PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notifyIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// API 26 and later drop a notification without a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("crash_report", title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		final NotificationCompat.Builder nBuider = new NotificationCompat.Builder(appContext, "crash_report");
		nBuider.setSmallIcon(appIcon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent);
		// A fixed id means a newer crash notification replaces an older one rather than stacking.
		notificationManager.notify(196607, nBuider.build());
	}

	/**
	 * Writes the literal "null" in place of null strings, so dump code can pass getMessage() or
	 * getFileName() results straight through; with a null string, offset and count apply to
	 * "null".
	 */
	final class NullSafeWriter extends BufferedWriter {

		public NullSafeWriter(Writer out) {
			super(out, 8192);
		}

		@Override
		public final void write(String str) throws IOException {
			super.write((str != null) ? str : "null");
		}

		@Override
		public final void write(String str, int offset, int count) throws IOException {
			super.write((str != null) ? str : "null", offset, count);
		}
	}

	static int maxLines = 500;

	/**
	 * Classes that writeReport passes to runCustomDumpers on each crash; as a HashSet it has no
	 * fixed iteration order, so dumpers run in no set sequence.
	 */
	private static HashSet<Class<?>> dumpClasses = new HashSet<Class<?>>();

	/**
	 * Returns null when no data directory is known, when the path exists but is not a directory,
	 * or on SecurityException; the mkdirs result is not checked, and writeCrashDump checks the
	 * directory again.
	 */
	static File getDumpDirectory() {
		File dirBase = AppPaths.getDataDirectory(appContext);
		if (dirBase == null) {
			return null;
		}

		final File dir = new File(dirBase, "cache/crash_dump");

		try {
			final boolean exists = dir.exists();
			if (exists && !dir.isDirectory()) {
				return null;
			}
			if (!exists) {
				dir.mkdirs();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

		return dir;
	}

	private static File createDumpFile(File dir) {
		// The name uses whole seconds; createTempFile adds random characters between prefix and
		// suffix, so two dumps in the same second in one directory get distinct names.
		final String filename = "crash-" + Long.toString(System.currentTimeMillis() / 1000L);
		try {
			return File.createTempFile(filename, ".log", dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Set on the first uncaught exception and never cleared, so any later exception reaching the
	 * handler, including one thrown while dumping, returns at once.
	 */
	private static boolean handlingCrash;

	@Override
	public final void uncaughtException(Thread thread, Throwable error) {
		if (handlingCrash) {
			return;
		}
		handlingCrash = true;

		TinyLog.errorWithThrowableArgs("uncaughtException on [%s-%d]!!!", error, thread.getName(), thread.getId());
		handleCrash(thread, error);
	}

	/**
	 * Any exception from dumping or notifying is swallowed, so execution always reaches
	 * killProcess; without appContext the dump is still attempted but no notification is posted.
	 */
	private void handleCrash(Thread thread, Throwable error) {
		try {
			File[] files = writeCrashDump(thread, error);
			if ((files != null) && (appContext != null)) {
				showCrashNotification(files);
			}
		} catch (Exception ignored) {
		}
		TinyLog.error("killing self");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Makes a subdirectory named dump- plus hex milliseconds, for example 255 ms gives dump-ff. An
	 * existing directory of that name is reused; an existing file of that name, or a failed
	 * mkdirs, makes the method return null.
	 */
	private File[] writeCrashDump(Thread thread, Throwable error) {
		final File dirBase = getDumpDirectory();

		File dir;
		if ((dirBase == null) || (dirBase.exists() && !dirBase.isDirectory())) {
			dir = null;
		} else {
			String dirname = "dump-" + Long.toHexString(System.currentTimeMillis());
			dir = new File(dirBase, dirname);
			final boolean exists = dir.exists();
			if (!exists || !dir.isDirectory()) {
				if (exists || !dir.mkdirs()) {
					dir = null;
				}
			}
		}

		if (dir == null) {
			return null;
		}

		final File file = createDumpFile(dir);

		if (file == null) {
			return null;
		}

		File[] customDumps = null;

		OutputStream stream = null;
		try {
			// TinyLog is given the error for the duration of the write; the finally block resets
			// it whether or not the write succeeds.
			TinyLog.setPendingError(error, true);

			stream = new FileOutputStream(file);

			NullSafeWriter writer = new NullSafeWriter(new OutputStreamWriter(stream));
			customDumps = writeReport(dir, writer, thread, error);
			// Closing flushes the writer's 8192-character buffer to the file before the file list
			// is built.
			writer.close();

			// the main dump file goes first, followed by the extra attachments
			final File[] allFiles = new File[(customDumps != null) ? customDumps.length + 1 : 1];
			allFiles[0] = file;
			if (customDumps != null) {
				for (int i = 0; i < customDumps.length; i++) {
					allFiles[i + 1] = customDumps[i];
				}
			}
			return allFiles;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable ignored) {}
			}

			TinyLog.setPendingError(null, false);
		}
	}

	/**
	 * Handles two kinds of dumper. A TinyLog.LogFileSource with a public no-argument constructor
	 * returns its log files, or null when its logging is off, without any method scan. Otherwise,
	 * or if construction throws, the static methods taking (File, BufferedWriter) and returning
	 * File[] are tried in turn, and the first that does not throw decides the result.
	 */
	private static File[] runCustomDumpers(Class<?> cls, File logDir, BufferedWriter w) {
		if (cls == null) {
			return null;
		}

		if (TinyLog.LogFileSource.class.isAssignableFrom(cls)) {
			try {
				Constructor<?> con = cls.getConstructor();
				con.setAccessible(true);
				final TinyLog.LogFileSource logSource = (TinyLog.LogFileSource) con.newInstance();
				return logSource.isLoggingEnabled() ? logSource.getLogFiles() : null;
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		final Method[] methods = cls.getDeclaredMethods();
		for (Method method : methods) {
			if (!Modifier.isStatic(method.getModifiers())) {
				continue;
			}

			final Class<?> rt = method.getReturnType();
			if (rt != File[].class) {
				continue;
			}

			final Class<?>[] params = method.getParameterTypes();
			if ((params == null) || (params.length != 2)) {
				continue;
			}

			if ((params[0] != File.class) || (params[1] != BufferedWriter.class)) {
				continue;
			}

			try {
				// The method gets the dump directory and the report writer, so it can both append
				// text inline and create extra files to attach.
				final Object result = method.invoke(null, logDir, w);
				return ((result != null) && (result instanceof File[])) ? (File[]) result : null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes the report sections in a fixed order: trigger line, package, subject thread, build
	 * info, exception, all thread stacks, TinyLog entries, logcat. The returned attachments are
	 * collected before the log sections are written; null means there are none.
	 */
	private File[] writeReport(File logDir, NullSafeWriter w, Thread th, Throwable error) throws IOException {
		PackageInfo packageInfo = null;

		if (appContext != null) {
			final PackageManager pm = appContext.getPackageManager();
			try {
				packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		String pkgVersion = null;
		if (packageInfo != null) {
			// For example, versionCode 42 and versionName 1.2 give "42-1.2".
			pkgVersion = packageInfo.versionCode + "-" + packageInfo.versionName;
		}

		final boolean logException = error instanceof TinyLog.LogException;

		String closeMessage = null;

		// For a LogException with a message, the report opens with "TRIGERR-42-1.2: msg", and
		// pkgVersion is replaced by the same text so build-info.txt starts with it too; with no
		// package info the report omits the version but pkgVersion becomes "TRIGERR-null: msg".
		if (logException) {
			closeMessage = ((TinyLog.LogException) error).getMessage();
			if (closeMessage != null) {
				w.write("TRIGERR");
				if (pkgVersion != null) {
					w.write("-");
					w.write(pkgVersion);
				}
				w.write(": ");
				w.write(closeMessage);
				w.newLine();
				w.newLine();
				pkgVersion = "TRIGERR" + "-" + pkgVersion + ": " + closeMessage;
			}
		}

		if (packageInfo != null) {
			w.write("");
			w.write("package: ");
			w.write(packageInfo.packageName);
			w.write(" [");
			w.write(Integer.toString(packageInfo.versionCode));
			w.write(", ");
			w.write(packageInfo.versionName);
			w.write("]");
			w.newLine();
		}

		w.write(String.format("subject thread [%s-%s]", th.getName(), th.getId()));
		w.newLine();

		dumpBuildInfo(w);

		w.newLine();
		dumpThreadInfo(w, th);
		w.newLine();
		// A LogException is recorded by its message only, with no stack or cause chain.
		if ((error != null) && logException) {
			w.write("UserEvent with message " + error.getMessage());
		} else {
			dumpExceptionChain(w, "", error);
		}
		w.newLine();
		try {
			w.write("===== Threads stacks =====\n");
			// Takes a snapshot of all live threads' stacks; a failure anywhere in this section is
			// swallowed so the later sections are still written.
			final Map<Thread, StackTraceElement[]> tmap = Thread.getAllStackTraces();
			final Thread[] threads = tmap.keySet().toArray(new Thread[tmap.size()]);
			for (Thread thread : threads) {
				dumpThreadInfo(w, thread);
				w.newLine();
				dumpStackTrace(w, "  ", tmap.get(thread));
				w.newLine();
				w.newLine();
			}
			w.write("===== end of threads =====\n");
		} catch (Throwable ignored) {
		}

		ArrayList<File> attachments = new ArrayList<File>();

		if (dumpClasses.size() > 0) {
			File[] attach;
			for (Class<?> cls : dumpClasses) {
				attach = runCustomDumpers(cls, logDir, w);
				if ((attach != null) && (attach.length > 0)) {
					for (File f : attach) {
						attachments.add(f);
					}
				}
			}
		}

		try {
			// build-info.txt sits in the dump directory and starts with pkgVersion, written as
			// "null" when unknown; if writing it throws, it is not attached.
			final File buildInfoFile = new File(logDir, "build-info.txt");
			final NullSafeWriter buildWriter;
			buildWriter = new NullSafeWriter(Utf8FileWriter.open(buildInfoFile.getAbsolutePath()));
			buildWriter.write(pkgVersion);
			buildWriter.newLine();
			dumpBuildInfo(buildWriter);
			buildWriter.close();
			attachments.add(buildInfoFile);
		} catch (Throwable ignored) {
		}

		final File[] result = attachments.toArray(new File[attachments.size()]);

		w.newLine();
		w.write("======Internal log:");
		w.newLine();

		// Maps each thread id to the first name seen and to its hex id, zero-padded to the widest
		// id: ids 0x5 and 0x1A3 print as 005 and 1A3. LongSparseArray keeps keys sorted and both
		// maps receive the same keys, so the loops below can pair valueAt(idx) across them.
		final LongSparseArray<String> threadNames = new LongSparseArray<String>();
		final LongSparseArray<String> threadNamesNumbered = new LongSparseArray<String>();
		int idDigitsCount = 0;
		for (TinyLog.LogEntry2 entry : TinyLog.recentEntries) {
			if (threadNames.indexOfKey(entry.threadId) >= 0) {
				continue;
			}
			threadNames.put(entry.threadId, entry.threadName);
			String idStr = String.format("%X", entry.threadId);
			threadNamesNumbered.put(entry.threadId, idStr);
			idDigitsCount = Math.max(idDigitsCount, idStr.length());
		}
		StringBuilder addBuf = new StringBuilder(idDigitsCount + 1);
		for (int idx = 0; idx < threadNamesNumbered.size(); idx++) {
			final String idStr = threadNamesNumbered.valueAt(idx);
			if (idStr.length() < idDigitsCount) {
				addBuf.setLength(0);
				final int d = idDigitsCount - idStr.length();
				while (addBuf.length() < d) {
					addBuf.append('0');
				}
				addBuf.append(idStr);
				threadNamesNumbered.setValueAt(idx, addBuf.toString());
			}
		}
		w.write("Thread names:");
		w.newLine();
		for (int idx = 0; idx < threadNames.size(); idx++) {
			w.write(threadNamesNumbered.valueAt(idx));
			w.write(": ");
			w.write(threadNames.valueAt(idx));
			w.newLine();
		}

		// Each entry is prefixed with its thread's padded hex id, which refers back to the name
		// table above.
		for (TinyLog.LogEntry2 entry : TinyLog.recentEntries) {
			w.write(threadNamesNumbered.get(entry.threadId));
			w.write(" ");
			w.write(entry.toString());
			w.newLine();
		}
		w.newLine();

		dumpLogcat(w);

		return (result.length == 0) ? null : result;
	}

	/**
	 * Writes " NAME=value" per static field, formatting arrays with Arrays.toString. Fields that
	 * cannot be read without setAccessible throw IllegalAccessException and are skipped with
	 * nothing written.
	 */
	private static void dumpStaticFields(NullSafeWriter w, Class<?> c) throws IOException {
		final Field[] fields = c.getDeclaredFields();
		Object value;
		for (Field f : fields) {
			// Only statics are read; a host may add instance fields to the class.
			if (!Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				value = f.get(null);
				w.write(" ");
				w.write(f.getName());
				w.write("=");
				if (value == null) {
					w.write("null");
					w.newLine();
					continue;
				}
				if (value.getClass().isArray()) {
					final Class<?> componentType = value.getClass().getComponentType();
					if (componentType.isPrimitive()) {
						if (componentType == byte.class) {
							w.write(Arrays.toString((byte[]) value));
						} else if (componentType == boolean.class) {
							w.write(Arrays.toString((boolean[]) value));
						} else if (componentType == char.class) {
							w.write(Arrays.toString((char[]) value));
						} else if (componentType == short.class) {
							w.write(Arrays.toString((short[]) value));
						} else if (componentType == int.class) {
							w.write(Arrays.toString((int[]) value));
						} else if (componentType == long.class) {
							w.write(Arrays.toString((long[]) value));
						} else if (componentType == float.class) {
							w.write(Arrays.toString((float[]) value));
						} else if (componentType == double.class) {
							w.write(Arrays.toString((double[]) value));
						}
					} else {
						w.write(Arrays.toString((Object[]) value));
					}
				} else {
					// the device serial is masked in reports
					if ("SERIAL".equals(f.getName())) {
						value = "xxx";
					}
					w.write(value.toString());
				}
				w.newLine();
			} catch (IllegalAccessException ignored) {
			}
		}
	}

	/**
	 * Shared by the report and build-info.txt, so both list the same Build and Build.VERSION
	 * fields.
	 */
	private static void dumpBuildInfo(NullSafeWriter w) throws IOException {
		w.write("Build info:");
		w.newLine();
		dumpStaticFields(w, Build.class);
		w.write("Version:");
		w.newLine();
		dumpStaticFields(w, Build.VERSION.class);
	}

	private static void dumpThreadInfo(NullSafeWriter w, Thread th) throws IOException {
		w.write("Thread \"");
		w.write(th.getName());
		w.write("\", id=");
		w.write(Long.toString(th.getId()));
		w.write(", group=");
		final ThreadGroup g = th.getThreadGroup();
		w.write((g != null) ? g.getName() : "null");
		w.write(" ");
		final Thread.State state = th.getState();
		// Produces, for example, Thread "main", id=1, group=main RUNNABLE.
		w.write(((state != null) ? state.toString() : "unknown").toUpperCase());
	}

	/**
	 * Writes each frame as "at Class.method(File:line)"; a missing file name prints as "null", and
	 * native or unknown frames show the negative line number that StackTraceElement reports.
	 */
	private static void dumpStackTrace(NullSafeWriter w, String indent, StackTraceElement[] stack) throws IOException {
		w.write(indent);
		w.write("Stack trace:");
		w.newLine();
		for (StackTraceElement line : stack) {
			w.write(indent);
			w.write(" ");
			w.write("at ");
			w.write(line.getClassName());
			w.write(".");
			w.write(line.getMethodName());
			w.write("(");
			w.write(line.getFileName());
			w.write(":");
			w.write(Integer.toString(line.getLineNumber()));
			w.write(")");
			w.newLine();
		}
	}

	/**
	 * Follows getCause until null. Each cause's "Exception ..." line is preceded by "in case of "
	 * on the same line, and both indents grow by one space per level, so a root with one cause
	 * prints the cause's stack one space deeper.
	 */
	private static void dumpExceptionChain(NullSafeWriter w, String indentA, Throwable error) throws IOException {
		Throwable th = error;
		String indentB = indentA;
		do {
			w.write("Exception ");
			w.write(th.getClass().getName());
			w.write(" with message '");
			w.write(th.getMessage());
			w.write("'");
			w.newLine();

			StackTraceElement[] stack = th.getStackTrace();
			dumpStackTrace(w, indentB, stack);

			th = th.getCause();
			if ((th != null)) {
				w.write(indentB);
				w.write(" ");
				w.write("in case of ");
				indentB = indentA += " ";
			}
		} while (th != null);
	}

	/**
	 * This method dumps logcat log using logcat command
	 * 
	 * @param w
	 *            writer to write log contents to
	 * @throws IOException
	 *             in case of i/o errors while writing
	 */
	private static void dumpLogcat(NullSafeWriter w) throws IOException {
		w.write("======Logcat log:");
		w.newLine();
		BufferedReader pipeReader = null;
		Process process = null;
		try {
			// The command is split on whitespace into an argument array, so no shell is involved.
			final String processLine = "logcat -d -v time -b main *:V";
			final String[] commandLine = processLine.split("\\s+");
			process = Runtime.getRuntime().exec(commandLine);
			pipeReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			String line;
			LinkedList<String> linesBuffer = new LinkedList<String>();

			while ((line = pipeReader.readLine()) != null) {
				linesBuffer.add(line);
				// Keeps only the newest 5000 lines by dropping the oldest as new lines arrive, so
				// memory stays bounded however long logcat's output is.
				while (linesBuffer.size() > (5000)) {
					linesBuffer.removeFirst();
				}
			}
			for (String sline : linesBuffer) {
				w.write(sline);
				w.newLine();
			}

		} catch (Exception e) {

		} finally {
			if (pipeReader != null) {
				try {
					pipeReader.close();
				} catch (Exception e2) {
				}
			}
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e2) {
				}
			}
		}
	}
}
