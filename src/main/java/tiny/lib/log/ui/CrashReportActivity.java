/*
 * Shows a crash or debug-log report screen and lets the user send it by email. onCreate reads the
 * crash file path and options from the launching intent. onResume then starts ReportCollectTask,
 * which shows a progress dialog and calls buildCrashLog on a worker thread. buildCrashLog turns
 * the crash file into report text and packs attachments into a fresh per-run directory. The task
 * then shows CrashDialog, whose three buttons all reach onClick: close and clean up, view the raw
 * log, or send it. The fields shared by these steps are saved in onSaveInstanceState, so a
 * recreated activity shows the dialog again without collecting a second time.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.io.IteratorReader;
import tiny.lib.misc.text.ResourceUtils;

public class CrashReportActivity extends Activity implements DialogInterface.OnClickListener {
//region crash_collect_task
    private static final HashMap<String, String> DEFAULT_STRINGS = new HashMap<String, String>();

    /**
     * Runs the collection off the main thread while a non-cancelable progress dialog blocks the
     * screen. When it returns true, the crash dialog is built and shown; a false or null result
     * finishes the activity instead.
     */
    final class ReportCollectTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot act before collection has
            // finished.
            progressDialog = new ProgressDialog(CrashReportActivity.this, DialogUtils.CompatAlertDialog.themeStyle);
            progressDialog.setMessage(localize("lib_log_crashdialog_collecting_message"));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return doAll();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (result != null && result) {
                // Failures while showing the dialog or finishing are ignored, so the task never
                // throws on the main thread.
                try {
                    showCrashDialog(CrashReportActivity.this);
                    dialog.show();
                } catch (Exception e) {
                }
            } else {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
            // The progress dialog is cancelled in both branches, after the crash dialog is already
            // up.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected final void onCancelled() {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Waits briefly, picks a crash_log cache directory, and clears everything under it. It
         * then makes a new timestamp-named subdirectory and builds the report there. Afterwards it
         * clears the crash file's directory and TinyLog's log directory, so the same data is not
         * collected again. It always returns TRUE.
         */
        private Boolean doAll() {
            try {
                //sleep 500ms
                Thread.sleep(500);
            } catch (Exception e) {
            }
            File root;
            String extStorageState = Environment.getExternalStorageState();
            // With mounted external storage and package a.b, the root is
            // Android/data/a.b/cache/crash_log under external storage. Otherwise it is
            // data/a.b/cache/crash_log under the data directory.
            if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                String crashLogDir = String.format("Android/data/%s/cache/%s", getPackageName(), "crash_log");
                root = new File(Environment.getExternalStorageDirectory(), crashLogDir);
            } else { //fallback
                root = new File(Environment.getDataDirectory(), String.format("data/%s/cache/%s", getPackageName(), "crash_log"));
            }
            // The current time in hex names the run directory; a time of 255 ms would give "ff".
            String suffix = Long.toHexString(System.currentTimeMillis());
            // Only the contents of root are removed, not root itself, so at most the new run's
            // files remain under it.
            deleteRecursively(root);
            File streamsDir = new File(root, suffix);
            // If the directory cannot be created, streamsDir stays null and buildCrashLog is
            // skipped. log then stays at the "" set in onCreate, so the report text is empty.
            if (!streamsDir.exists() && !streamsDir.mkdirs()) {
                TinyLog.errorWithArg("Can't create streams directory %s", streamsDir.getAbsolutePath());
                streamsDir = null;
            }
            CrashReportActivity.this.streamsDir = streamsDir;
            if (CrashReportActivity.this.streamsDir != null) {
                TinyLog.debugWithArg("Streams basedir=%s", CrashReportActivity.this.streamsDir.getAbsolutePath());
                // A directory under /data/ is private to the app, so permissions are opened from
                // the run directory upward to the package-named directory, letting another app
                // read the attachments.
                if (CrashReportActivity.this.streamsDir.getAbsolutePath().startsWith("/data/")) {
                    makeAccessible(CrashReportActivity.this.streamsDir, getPackageName());
                }
                // buildCrashLog returns null when reading fails. The dialog still appears; send
                // then does nothing and view shows the fallback text.
                log = buildCrashLog();
            }
            deleteRecursively(new File(crashFile).getParentFile());
            deleteRecursively(TinyLog.getLogDirectory());
            try {
                //sleep 500ms
                Thread.sleep(500);
            } catch (Exception e) {
            }
            return Boolean.TRUE;
        }
    }
//endregion crash_collect_task

    static {
        // Entries with %s are formatted with the application label by their callers.
        DEFAULT_STRINGS.put("lib_log_crashdialog_title_appcrash", "%s crashed");
        DEFAULT_STRINGS.put("lib_log_crashdialog_title_appcrash_non_fatal", "%s debug log");
        DEFAULT_STRINGS.put("lib_log_crashdialog_message_appcrash", "Sorry, but %s was crashed.");
        DEFAULT_STRINGS.put("lib_log_crashdialog_message_appcrash_non_fatal", "%s want to send the debug log.");
        DEFAULT_STRINGS.put("lib_log_crashdialog_button_close", "Close");
        DEFAULT_STRINGS.put("lib_log_crashdialog_button_view_report", "View report");
        DEFAULT_STRINGS.put("lib_log_crashdialog_button_send_report", "Send report");
        DEFAULT_STRINGS.put("lib_log_crashdialog_collecting_message", "Gathering data, please wait");
        DEFAULT_STRINGS.put("lib_log_appcrash_text_wtf", "WTF!");
        DEFAULT_STRINGS.put("lib_log_appcrash_default_email", "noreply");
        DEFAULT_STRINGS.put("lib_log_appcrash_email_chooser_title", "Which email program to use");
        DEFAULT_STRINGS.put("lib_log_appcrash_mail_subj_text", "Error report for %s");
        DEFAULT_STRINGS.put("lib_log_notify_ticker_message", "%s crashed");
        DEFAULT_STRINGS.put("lib_log_notify_content_message", "I have crashed, select to send report");
        DEFAULT_STRINGS.put("lib_log_crashdialog_description_hint", "Describe the problem please");
        DEFAULT_STRINGS.put("lib_log_crashdialog_description_missing", "Description of the problem required!");
    }

    /**
     * True for a real crash and false for a debug-log request; this picks the title and message
     * and decides whether the description box may show. Defaults to true when the extra is absent.
     */
    private boolean fatal;
    /**
     * Path of the crash text file from the intent. It is not saved in the instance state, so it is
     * only known in the first instance.
     */
    private String crashFile;
    private String crashDir;
    /**
     * The report text. null means there is nothing to report; "" set in onCreate marks that
     * collection still has to run.
     */
    private String log;
    /**
     * When true, the description box is never shown for non-fatal reports.
     */
    private boolean noDescription;
    /**
     * Non-null once the collection task has started; this keeps onResume from starting it twice.
     */
    private ReportCollectTask reportTask;
    /**
     * Per-run directory that holds the generated attachments, or null if it could not be created.
     */
    private File streamsDir;
    /**
     * First holds the extra stream URIs passed in the intent. buildCrashLog replaces it with the
     * URIs of the attachments it produced.
     */
    private ArrayList<Uri> streams;
    private CrashDialog dialog;
    /**
     * Set when the dialog was rebuilt from saved state, which stops onResume from collecting
     * again.
     */
    private boolean dialogShown;

    /**
     * Looks up the default text, using the id itself when there is none. If the resource lookup
     * returns null the id is returned, so the result is never null.
     */
    final String localize(@NonNull final String id) {
        String def = DEFAULT_STRINGS.get(id);
        if (def == null) {
            def = id;
        }
        final String result = ResourceUtils.getCachedString(this, id, def);
        return result != null ? result : id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogShown = false;
        // Restored instance: rebuilds the dialog from the saved fields, puts back the typed
        // description, and shows the dialog at once.
        if (savedInstanceState != null) {
            fatal = savedInstanceState.getBoolean("crash_fatal", true);
            noDescription = savedInstanceState.getBoolean("no_desc", false);
            log = savedInstanceState.getString("log");
            streams = savedInstanceState.getParcelableArrayList("streams");
            final String descr = savedInstanceState.getString("descr");
            showCrashDialog(this);
            if (descr != null && !TextUtils.isEmpty(descr)) {
                dialog.descriptionView.setText(descr);
            }
            dialogShown = true;
            dialog.show();
        } else {
            // First launch: reads the options from the intent. A notification id of -1 or less
            // means there is no notification to cancel.
            final Intent intent = getIntent();
            fatal = intent.getBooleanExtra("crash_fatal", true);
            crashFile = intent.getStringExtra("crash_file");
            crashDir = intent.getStringExtra("crash_dir");
            noDescription = intent.getBooleanExtra("no_desc", false);
            streams = intent.getParcelableArrayListExtra("crash_streams");
            TinyLog.errorWithArg("crash file=%s", crashFile);
            final int notifyId = intent.getIntExtra("crash_notify_id", -1);
            if (notifyId >= 0) {
                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
            // An empty log tells the rest of the code that collection should run; without a crash
            // file, log stays null.
            if (crashFile != null) {
                log = ""; //mark start data collect
            }
        }
        // With no log from either path there is nothing to report, so the activity closes at once.
        if (log == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Collection starts only once per instance, and never for an instance restored with its
        // dialog.
        if (!dialogShown && reportTask == null) {
            reportTask = new ReportCollectTask();
            reportTask.execute(new Void[]{});
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        // These keys match the ones read on the restore path of onCreate; the description is read
        // live from the dialog.
        data.putBoolean("crash_fatal", fatal);
        data.putBoolean("no_desc", noDescription);
        data.putString("log", log);
        data.putParcelableArrayList("streams", streams);
        data.putString("descr", getDescription());
        super.onSaveInstanceState(data);
    }

    @Override
    public void onClick(DialogInterface dlg, int id) {
        // Close deletes the contents of the run directory and then the directory itself, because
        // deleteRecursively leaves the top directory in place.
        if (id == DialogInterface.BUTTON_NEGATIVE) {
            if (streamsDir != null) {
                deleteRecursively(streamsDir);
                streamsDir.delete();
            }
            finish();
            return;
        } else if (id == DialogInterface.BUTTON_POSITIVE) {
            boolean toFinish = false;
            // A null log means there is nothing to send, so the dialog simply stays open.
            if (log != null) {
                // The description is required only while its box is visible. Trimmed text under 5
                // characters is rejected, so "  ok  " (length 2) shows an alert and the crash
                // dialog stays.
                if (isDescriptionVisible() && getDescription().trim().length() < 5) {
                    //ok description is required
                    TinyLog.debugWithArg("DESCR: '%s'", getDescription());
                    final DialogUtils.CompatAlertDialog dialog = new DialogUtils.CompatAlertDialog(this, (byte) 0);
                    dialog.setButtonLabel(DialogInterface.BUTTON_POSITIVE, localize("lib_log_crashdialog_button_close"));
                    dialog.setMessage(localize("lib_log_crashdialog_description_missing"));
                    dialog.show();
                } else {
                    final PackageManager pm = getPackageManager();
                    final ApplicationInfo ai = getApplicationInfo();
                    final String appName = ai.loadLabel(pm).toString();
                    // The mail type starts as message/rfc822 and switches to multipart/mixed when
                    // there are attachment URIs. A visible description is put in front of the log
                    // text.
                    final Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    final String logContent = log;
                    final String message = isDescriptionVisible() ? "DESCR: " + getDescription() + "\n\n" + log : logContent;
                    mail.setType("message/rfc822");
                    mail.putExtra(Intent.EXTRA_TEXT, message);
                    if (streams != null && streams.size() > 0) {
                        mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                        mail.setType("multipart/mixed");
                        if (TinyLog.debugEnabled) {
                            for (Uri s : streams) {
                                TinyLog.debugWithArg("crash attached stream %s", s.toString());
                            }
                        }
                    }
                    // The recipient comes from the app resource log_appcrash_report_email, with
                    // the localized default as fallback.
                    String recip = ResourceUtils.getStringOrDefault(this, "log_appcrash_report_email", localize("lib_log_appcrash_default_email"));
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            recip
                    });
                    // recip is reused to hold the localized default subject. The subject is then
                    // resolved through the log_appcrash_report_email_subject resource with that
                    // default and the app name.
                    recip = String.format(localize("lib_log_appcrash_mail_subj_text"), appName);
                    mail.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getFormattedString(this, "log_appcrash_report_email_subject", recip, appName));
                    final Intent chooser = Intent.createChooser(mail, localize("lib_log_appcrash_email_chooser_title"));
                    if (chooser != null) {
                        // NEW_TASK is added so the chooser runs in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                        toFinish = true;
                    }
                }
            }
            // The activity finishes only after the chooser was started; a missing description
            // keeps it open.
            if (toFinish) {
                finish();
            }
        } else if (id == DialogInterface.BUTTON_NEUTRAL) {
            // View report hides its own button and puts the full log in place of the crash
            // message. It uses 8dip text with horizontal scrolling so long stack lines are not
            // wrapped.
            if (dialog != null && dialog.messageView != null) {
                if (dialog.reportButton != null) {
                    dialog.reportButton.setVisibility(View.GONE);
                }
                final TextView messageView = dialog.messageView;
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
                messageView.setHorizontallyScrolling(true);
                messageView.setText(log != null ? log : localize("lib_log_appcrash_text_wtf"));
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        // The dialog is dismissed first so it is not left attached to a finishing activity;
        // failures here are ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }
        super.finish();
    }

    /**
     * The box is visible only for non-fatal reports without the no_desc option, as set in
     * showCrashDialog.
     */
    private boolean isDescriptionVisible() {
        return dialog != null && dialog.descriptionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns "" when there is no dialog, view or text, so callers can trim the result without a
     * null check.
     */
    private String getDescription() {
        if (dialog != null && dialog.descriptionView != null) {
            final Editable edt = dialog.descriptionView.getText();
            if (edt == null) {
                return "";
            } else {
                return edt.toString();
            }
        }
        return "";
    }

    /**
     * Deletes a plain file, or for a directory deletes everything under it depth first. The given
     * directory itself is kept, so callers delete it themselves when needed. null or missing paths
     * do nothing.
     */
    private void deleteRecursively(File directory) {
        if (directory != null && directory.exists()) {
            if (directory.isFile()) {
                directory.delete();
            } else {
                for (File f : directory.listFiles()) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        if (".".equals(f.getName()) || "..".equals(f.getName())) {
                            continue;
                        }
                        deleteRecursively(f);
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Reads the crash file line by line. Lines up to and including "======Internal log:" go
     * straight into the text. Later lines are gathered as internal log until "======Logcat log:",
     * and the reader stops right after that marker, so what is left is the logcat section. Returns
     * null without a crash file or on any exception.
     */
    private String buildCrashLog() {
        if (crashFile != null) {
            FileInputStream fileInput = null;
            InputStreamReader reader = null;
            BufferedReader inReader = null;
            try {
                fileInput = new FileInputStream(crashFile);
                reader = new InputStreamReader(fileInput);
                inReader = new BufferedReader(reader);
                String line;
                final ArrayList<String> all = new ArrayList<String>();
                final StringBuilder result = new StringBuilder();
                while ((line = inReader.readLine()) != null) {
                    if ("======Logcat log:".equals(line)) break;
                    // When the internal marker is seen, an empty placeholder is added to all. That
                    // switches the following lines to all and also gives a non-empty list even
                    // when the internal log has no lines.
                    if (all.isEmpty()) {
                        result.append(line);
                        result.append("\n");
                        if ("======Internal log:".equals(line)) {
                            all.add(""); //hook internal log
                        }
                    } else {
                        all.add(line + "\n");
                    }
                }
                if (!all.isEmpty()) {
                    // all.get(0) is the empty placeholder, so this adds a blank line after the
                    // marker.
                    result.append(all.get(0));
                    result.append("\n");
                    final int count = all.size();
                    final int[] trims;
                    // The count includes the placeholder. With 25 entries the ranges are 0–9 and
                    // 15–24 with "..." between them, so 5 lines are left out. With 20 entries or
                    // fewer, all are kept.
                    if (count > 20) {
                        //add only 10 last and first strings
                        trims = new int[]{
                                0, 10, count - 10, count
                        };
                    } else {
                        trims = new int[]{
                                0, count
                        };
                    }
                    for (int i = 0; i < trims.length; i += 2) {
                        if (i > 0) {
                            result.append("...\n");
                        }
                        for (int k = trims[i]; k < trims[i + 1]; k++) {
                            result.append(all.get(k));
                        }
                    }
                }
                // The rest of the crash file, after the logcat marker, is copied to logcat.txt.
                // Fewer than 5 characters counts as empty, and a failed copy returns -1, so in
                // both cases the file is deleted.
                File logcatfile = new File(streamsDir, "logcat.txt");
                if (copyReaderToFile(inReader, logcatfile) < 5) {
                    logcatfile.delete();
                    logcatfile = null;
                }
                final String dumpName = "dump.zip";
                // The internal log lines, the logcat file and each incoming stream's file (taken
                // from the URI's scheme-specific part) are gathered to be packed.
                final ArrayList<Attachment> forZip = new ArrayList<Attachment>();
                if (!all.isEmpty()) {
                    forZip.add(new Attachment("logint.txt", all));
                }
                if (logcatfile!=null) {
                    forZip.add(new Attachment(logcatfile));
                }
                if (streams != null) {
                    for (Uri u : streams) {
                        forZip.add(new Attachment(new File(u.getSchemeSpecificPart())));
                    }
                }
                boolean zipErr = false;
                final ArrayList<Uri> forLog = new ArrayList<Uri>();
                ZipOutputStream output = null;
                File zipFile = null;
                try {
                    // All attachments that have content go into one dump.zip. The zip is attached
                    // only if at least one entry received more than 4 characters; per-entry
                    // failures return -1 and do not count.
                    zipFile = new File(streamsDir, dumpName);
                    output = new ZipOutputStream(new FileOutputStream(zipFile));
                    int copiedCount = 0;
                    for (Attachment attachment : forZip) {
                        if (!attachment.hasContent) continue;
                        long bytes;
                        if (attachment.file != null) {
                            bytes = copyFileToZip(attachment.file, output, attachment.name);
                        } else {
                            BufferedReader rdr = new BufferedReader(new IteratorReader(attachment.lines.iterator()));
                            bytes = copyReaderToZip(rdr, output, attachment.name);
                        }
                        if (bytes > 4) {
                            copiedCount++;
                        }
                    }
                    if (copiedCount > 0) {
                        forLog.add(Uri.fromFile(zipFile));
                    }
                } catch (IOException e) {
                    // An IOException escaping the loop, for example when dump.zip cannot be
                    // opened, switches to packing each attachment on its own.
                    zipErr = true;
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // Each attachment is written to its own name plus ".zip". copyReaderToFile turns
                // such a name into a zip with one entry, so logcat.txt becomes logcat.txt.zip
                // holding logcat.txt.
                if (zipErr) {
                    zipFile.delete();
                    //store by one
                    for (Attachment attach : forZip) {
                        long count = -1;
                        File copiedFile = null;
                        if (attach.hasContent) {
                            copiedFile = new File(streamsDir, attach.name + ".zip");
                            if (attach.file != null) {
                                count = copyFile(attach.file, copiedFile);
                            } else {
                                BufferedReader returnedReader = new BufferedReader(new IteratorReader(attach.lines.iterator()));
                                count = copyReaderToFile(returnedReader, copiedFile);
                            }
                            if (count < 5) {
                                copiedFile.delete();
                                copiedFile = null;
                            }
                        }
                        if (copiedFile != null) {
                            forLog.add(Uri.fromFile(copiedFile));
                        }
                    }
                }
                // The temporary logcat.txt is no longer needed once its content is in an archive.
                if (logcatfile!=null) {
                    logcatfile.delete();
                }
                // setReadable and setExecutable with ownerOnly false exist from API 9. They make
                // each attachment readable by the app that sends the mail.
                for (Uri uri : forLog) {
                    final File f = new File(uri.getPath());
                    if (f.exists() && Build.VERSION.SDK_INT >= 9) {
                        if (f.isDirectory()) {
                            f.setExecutable(true, false);
                        } else {
                            f.setReadable(true, false);
                        }
                    }
                }
                // From here on, only the produced archives are attached, not the original stream
                // URIs.
                streams = forLog;
                if (!forLog.isEmpty()) {
                    //generate attaches notice
                    result.append("\nAttaches:\n");
                    for (Uri uri : forLog) {
                        final String name = new File(uri.getPath()).getName();
                        result.append(" - ");
                        result.append(name);
                        result.append("\n");
                    }
                }
                return result.toString();
            } catch (Exception ex) {
            } finally {
                // The readers and the file stream are closed on every path, including the null
                // return after an exception.
                try {
                    if (inReader != null) {
                        inReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the reader into a new zip entry and returns the number of characters copied, or -1 on
     * error. The writer is not closed, because that would close the whole zip stream; copyReader
     * flushes it instead.
     */
    private static long copyReaderToZip(final BufferedReader reader, final ZipOutputStream zipOutput, final String streamName) {
        TinyLog.debugWithArg("Copy stream XX => zip(%s)", streamName);
        try {
            zipOutput.putNextEntry(new ZipEntry(streamName));
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zipOutput));
            final long result = copyReader(reader, writer);
            zipOutput.closeEntry();
            return result;
        } catch (Exception ex) {
            TinyLog.errorWithThrowable("Error writing to stream", ex);
            return -1;
        }
    }

    /**
     * Reads the file as text in the default charset and passes it to copyReaderToZip, so the count
     * is in characters. Returns -1 if the file cannot be opened.
     */
    private static long copyFileToZip(final File input, final ZipOutputStream zipOutput, final String streamName) {
        TinyLog.wtf("Copy stream %s => zip(%s)", input.getAbsolutePath(), streamName);
        FileInputStream fileInput = null;
        long result = 0;
        try {
            fileInput = new FileInputStream(input);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
            result = copyReaderToZip(reader, zipOutput, streamName);
        } catch (Exception ex) {
            TinyLog.errorWithThrowable("Error reading from stream", ex);
            result = -1;
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Reads the file as text and passes it to copyReaderToFile, so an output name ending in .zip
     * gives an archive.
     */
    private static long copyFile(File input, File output) {
        TinyLog.wtf("Copy stream %s => %s", input.getAbsolutePath(), output.getAbsolutePath());
        FileInputStream fileInput = null;
        long result = 0;
        try {
            fileInput = new FileInputStream(input);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
            result = copyReaderToFile(reader, output);
        } catch (Exception ex) {
            TinyLog.errorWithThrowable("Error reading from stream", ex);
            result = -1;
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Writes the reader to the file, or into a single-entry zip when the name ends in .zip. The
     * entry name is the file name with that suffix stripped. Returns the characters copied or -1,
     * and closes the zip stream before the file stream.
     */
    private static long copyReaderToFile(final BufferedReader reader, final File output) {
        TinyLog.debugWithArg("Copy stream XX => %s", output.getAbsolutePath());
        boolean isZip = output.getName().endsWith(".zip");
        FileOutputStream fileOutput = null;
        ZipOutputStream zipOutput = null;
        try {
            fileOutput = new FileOutputStream(output);
            final BufferedWriter writer;
            final long result;
            if (isZip) {
                zipOutput = new ZipOutputStream(fileOutput);
                zipOutput.putNextEntry(new ZipEntry(Pattern.compile("\\.zip$").matcher(output.getName()).replaceAll("")));
                writer = new BufferedWriter(new OutputStreamWriter(zipOutput));
                result = copyReader(reader, writer);
                zipOutput.closeEntry();
            } else {
                writer = new BufferedWriter(new OutputStreamWriter(fileOutput));
                result = copyReader(reader, writer);
            }
            return result;
        } catch (Exception ex) {
            TinyLog.errorWithThrowable("Error writing to stream", ex);
            return -1;
        } finally {
            if (zipOutput != null) {
                try {
                    zipOutput.close();
                } catch (IOException e) {
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies in 1024-character chunks until read returns -1 and returns the total number of
     * characters; the name bytesRead counts characters. The final flush is needed because callers
     * never close the writer. Returns -1 on any error.
     */
    private static long copyReader(final BufferedReader reader, final BufferedWriter writer) {
        try {
            char[] buffy = new char[1024];
            int bytesRead;
            long result = 0;
            while ((bytesRead = reader.read(buffy)) > 0) {
                writer.write(buffy, 0, bytesRead);
                result += bytesRead;
            }
            writer.flush();
            return result;
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * From API 9, walks up from dir: directories get execute for everyone, files get read for
     * everyone. It stops after the first directory whose name matches untilDir, ignoring case.
     * From /data/data/a.b/cache/crash_log/ff with a.b, it changes ff, crash_log, cache and a.b.
     * Without a match it goes up to the filesystem root.
     */
    private static void makeAccessible(File dir, String untilDir) {
        if (dir != null && dir.exists() && Build.VERSION.SDK_INT >= 9) {
            if (untilDir != null) {
                untilDir = untilDir.toLowerCase();
            }
            while (dir != null && dir.exists()) {
                if (dir.isDirectory()) {
                    dir.setExecutable(true, false);
                } else {
                    dir.setReadable(true, false);
                }
                if (untilDir != null && untilDir.equals(dir.getName().toLowerCase())) {
                    break;
                }
                dir = dir.getParentFile();
            }
        }
    }

    private void showCrashDialog(Activity activity) {
        final PackageManager pm = getPackageManager();
        final ApplicationInfo ai = getApplicationInfo();
        final String appName = ai.loadLabel(pm).toString();
        // The fatal flag picks the crash or debug-log title and message, each formatted with the
        // app label.
        final String fatalTitle = fatal ? "lib_log_crashdialog_title_appcrash" : "lib_log_crashdialog_title_appcrash_non_fatal";
        final String title = String.format(localize(fatalTitle), appName);
        dialog = new CrashDialog(activity);
        dialog.setTitle(title);
        dialog.listener = this;
        dialog.setButtonLabel(DialogInterface.BUTTON_NEGATIVE, localize("lib_log_crashdialog_button_close"));
        dialog.setButtonLabel(DialogInterface.BUTTON_NEUTRAL, localize("lib_log_crashdialog_button_view_report"));
        dialog.setButtonLabel(DialogInterface.BUTTON_POSITIVE, localize("lib_log_crashdialog_button_send_report"));
        // The dialog cannot be cancelled, so one of the three buttons has to be used.
        dialog.setCancelable(false);
        final String fatalMessage = fatal ? "lib_log_crashdialog_message_appcrash" : "lib_log_crashdialog_message_appcrash_non_fatal";
        final String message = String.format(localize(fatalMessage), appName);
        // A message that is blank after formatting hides the message view completely.
        if (message.trim().length() > 0) {
            dialog.messageView.setText(message);
            dialog.messageView.setVisibility(View.VISIBLE);
        } else {
            dialog.messageView.setVisibility(View.GONE);
        }
        if (!fatal && !noDescription) {
            dialog.descriptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back is ignored, so the activity only ends through the dialog buttons or finish.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Alert dialog with its own content: a scrollable message, a description box that starts
     * hidden, and a full-width Button that stands in for the standard neutral button. Button
     * clicks are passed to listener with the button id instead of the base dialog's own handling.
     */
    final class CrashDialog extends DialogUtils.CompatAlertDialog {
        LinearLayout container;
        TextView messageView;
        EditText descriptionView;
        LinearLayout descriptionLayout;
        Button reportButton;
        DialogInterface.OnClickListener listener;
        /**
         * Each button's tag holds its dialog button id, set in onStart. Without a listener a click
         * just dismisses the dialog.
         */
        private View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (listener == null) {
                    dismiss();
                } else {
                    final int id = (Integer) button.getTag();
                    listener.onClick(CrashDialog.this, id);
                }
            }
        };

        public CrashDialog(Context ctx) {
            super(ctx, (byte) 0);
            final Context localCtx = getContext();
            container = new LinearLayout(localCtx);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(AdSizes.matchParent().params);
            final ScrollView scroller = new ScrollView(localCtx);
            final DisplayMetrics metrics = localCtx.getResources().getDisplayMetrics();
            // The 6dip and 8dip spacings are converted to pixels for the current display density.
            final int mY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
            final int mX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
            container.addView(scroller, ((AdSizes.SizeBuilder) AdSizes.create(AdSizes.MATCH, AdSizes.MATCH).weight(1f).margins(0, mY, 0, mY)).params);
            messageView = new TextView(localCtx);
            messageView.setTextAppearance(localCtx, android.R.attr.textAppearanceMedium);
            messageView.setPadding(mX, mY, mX, mY);
            scroller.addView(messageView, AdSizes.create(AdSizes.MATCH, AdSizes.WRAP).params);
            descriptionLayout = new LinearLayout(localCtx);
            descriptionLayout.setVisibility(View.GONE);
            container.addView(descriptionLayout, AdSizes.create(AdSizes.MATCH, AdSizes.WRAP).params);
            descriptionView = new EditText(localCtx);
            descriptionView.setMaxLines(5);
            descriptionView.setMinLines(3);
            descriptionView.setGravity(Gravity.TOP);
            descriptionView.setHint(localize("lib_log_crashdialog_description_hint"));
            descriptionLayout.addView(descriptionView, ((AdSizes.SizeBuilder) AdSizes.create(AdSizes.MATCH, AdSizes.WRAP)
                    .margins(mY, 0, mY, 0)).params);
            reportButton = new Button(localCtx);
            reportButton.setSingleLine();
            container.addView(reportButton, ((AdSizes.SizeBuilder) AdSizes.create(AdSizes.MATCH, AdSizes.WRAP).margins(mY, 0, mY, 0)).params);
            setView(container);
        }

        @Override
        protected final void onCreate(Bundle state) {
            super.onCreate(state);
            // The keyboard starts hidden, and the window resizes when it opens for the description
            // box.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /**
         * Returning the custom button for the neutral id lets onStart tag it like the standard
         * buttons.
         */
        @Override
        public final Button getButton(int b) {
            if (b == BUTTON_NEUTRAL) {
                return reportButton;
            }
            return super.getButton(b);
        }

        /**
         * The neutral label goes on the custom button. The others are registered with a null
         * listener so the base dialog creates them, and their real click handling is set in
         * onStart.
         */
        @Override
        public final void setButtonLabel(int b, CharSequence label) {
            if (b == BUTTON_NEUTRAL) {
                reportButton.setText(label);
            } else {
                super.setButton(b, label, (DialogInterface.OnClickListener) null);
            }
        }

        @Override
        protected final void onStart() {
            super.onStart();
            // Runs after super.onStart so the buttons exist. It replaces their click handlers so
            // each press reaches listener, which can leave the dialog open, for example for the
            // missing-description alert.
            for (int button : new int[]{
                    BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE
            }) {
                final Button b = getButton(button);
                if (b != null) {
                    b.setTag(button);
                    b.setOnClickListener(buttonListener);
                }
            }
        }


        /**
         * The activity ends whenever this dialog stops, so a dismissed dialog never leaves an
         * empty activity behind.
         */
        @Override
        protected final void onStop() {
            super.onStop();
            finish();
        }
    }

    /**
     * An item to pack: either a file or in-memory lines, both under a name used for the zip entry.
     */
    static final class Attachment {
        public final File file;
        public final List<String> lines;
        public final String name;
        public final boolean hasContent;

        public Attachment(File f) {
            file = f;
            lines = null;
            name = f.getName();
            // A file counts as having content only if it is a regular file longer than 4 bytes.
            hasContent = file.isFile() && file.length() > 4;
        }

        public Attachment(String name, List<String> lines) {
            file = null;
            this.lines = lines;
            this.name = name;
            // A line list counts as having content whenever it is non-empty, which includes the
            // list that holds only the placeholder.
            hasContent = !lines.isEmpty();
        }
    }
}
