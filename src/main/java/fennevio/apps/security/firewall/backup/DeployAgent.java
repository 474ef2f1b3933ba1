/*
 * Backs up a list of BackupEntity objects to a remote store and restores them, reporting progress
 * to a DeployListener as a series of DeployStep values. backup first writes the local archive
 * through FileBackupAgent, then hands that file to the subclass's upload. restore asks the
 * subclass's download for a stream and restores either from that stream or from the local file.
 * Subclasses report results through DeployCallback. Every listener call is posted through
 * ExFactory.post, and the local file is deleted after each transfer unless keepFiles is set.
 */
package fennevio.apps.security.firewall.backup;

import fennevio.apps.security.firewall.backup.entity.BackupEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;

public abstract class DeployAgent {
    /**
     * backup reports Start, StartBackup, EndBackup, StartDeploy, EndDeploy, Done, while restore
     * reports Start, StartDeploy, EndDeploy, StartBackup, EndBackup, Done, so StartBackup and
     * EndBackup bracket the local archive work in both directions.
     */
    public enum DeployStep {
        Start,
        StartBackup,
        EndBackup,
        StartDeploy,
        EndDeploy,
        Done
    }

    /**
     * onError receives codes from local archive work (the -1 from a failed backup, or a nonzero
     * restore result), while onFailure receives the codes a transfer passes to
     * DeployCallback.onError.
     */
    public interface DeployListener {
        void onStep(DeployStep step);

        void onError(DeployAgent deployAgent, int errCode);

        void onFailure(DeployAgent deployAgent, int errCode);
    }

    /**
     * onDownloaded marks a successful transfer in both directions: uploads call it with null, and
     * on download a null stream makes restore read the local backup file instead.
     */
    protected interface DeployCallback {
        void onDownloaded(InputStream inputStream);

        void onError(int errCode);
    }


    /**
     * When true, deleteTempFile leaves the local backup file in place; the no-op agent sets it
     * because it never transfers the file anywhere.
     */
    private final boolean keepFiles;
    public final FileBackupAgent storage;

    public DeployAgent(FileBackupAgent storage, boolean keepFiles) {
        this.keepFiles = keepFiles;
        this.storage = storage;
    }

    protected abstract void download(File file, DeployCallback callback);

    protected abstract void upload(File file, DeployCallback callback);

    public String describeError(int errCode) {
        return String.format(Locale.getDefault(), "ErrorCode: %s", errCode);
    }

    /**
     * Subclasses override this to mark codes that retrying will not fix; the base answers true for
     * every code.
     */
    public boolean isRetryable(int errCode) {
        return true;
    }

    public final void backup(final List<BackupEntity> entities, final DeployListener listener) {
        notifyStep(listener, DeployStep.Start);
        notifyStep(listener, DeployStep.StartBackup);

        // A failed local backup stops before any upload and reports -1 through onError, so
        // StartDeploy is never sent.
        if (!storage.backup(entities)) {
            notifyError(listener, -1);
            return;
        }

        notifyStep(listener, DeployStep.EndBackup);
        notifyStep(listener, DeployStep.StartDeploy);

        // Both callback paths delete the local file once the upload ends, whether it succeeded or
        // failed, unless keepFiles is set.
        upload(storage.backupFile(), new DeployCallback() {

            @Override
            public final void onDownloaded(InputStream inputStream) {
                notifyStep(listener, DeployStep.EndDeploy);
                notifyStep(listener, DeployStep.Done);
                deleteTempFile(storage.backupFile());
            }

            @Override
            public final void onError(int errCode) {
                notifyFailure(listener, errCode);
                deleteTempFile(storage.backupFile());
            }

        });
    }

    protected final void deleteTempFile(final File file) {
        if (!keepFiles && null != file)
            // noinspection ResultOfMethodCallIgnored
            file.delete();
    }

    public final void restore(final List<BackupEntity> entities, final DeployListener listener) {
        notifyStep(listener, DeployStep.Start);
        notifyStep(listener, DeployStep.StartDeploy);

        download(storage.backupFile(), new DeployCallback() {

            @Override
            public final void onDownloaded(InputStream inputStream) {
                notifyStep(listener, DeployStep.EndDeploy);
                notifyStep(listener, DeployStep.StartBackup);

                int result;
                // A null stream means no remote content came back, as with the no-op agent, so the
                // archive is read from backupFile(); if that file is missing, restoreFromFile
                // returns -4 and the listener's onError gets -4.
                if (null != inputStream)
                    result = storage.restore(inputStream, entities);
                else
                    result = storage.restoreFromFile(entities);

                // On failure the stream is closed here and deleteTempFile is skipped, so the local
                // file stays.
                if (0 != result) {
                    if (null != inputStream)
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            TinyLog.warnWithThrowable("Error", e);
                        }
                    notifyError(listener, result);
                    return;
                }

                notifyStep(listener, DeployStep.EndBackup);
                notifyStep(listener, DeployStep.Done);
                deleteTempFile(storage.backupFile());

                if (null != inputStream)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TinyLog.warnWithThrowable("Error", e);
                    }
            }

            @Override
            public final void onError(int errCode) {
                notifyFailure(listener, errCode);
                deleteTempFile(storage.backupFile());
            }

        });
    }

    /**
     * Each notify method wraps the listener call in a Runnable given to ExFactory.post and checks
     * for a null listener inside it, so callers may pass null.
     */
    protected final void notifyError(final DeployListener listener, final int errCode) {
        ExFactory.post(new Runnable() {

            @Override
            public final void run() {
                if (null != listener)
                    listener.onError(DeployAgent.this, errCode);
            }

        });
    }

    protected final void notifyFailure(final DeployListener listener, final int errCode) {
        ExFactory.post(new Runnable() {

            @Override
            public final void run() {
                if (null != listener)
                    listener.onFailure(DeployAgent.this, errCode);
            }

        });
    }

    protected final void notifyStep(final DeployListener listener, final DeployStep step) {
        ExFactory.post(new Runnable() {

            @Override
            public final void run() {
                if (null != listener)
                    listener.onStep(step);
            }

        });
    }
}
