/*
 * Transfers the backup file to and from Dropbox by queueing request objects on DropboxManager's
 * handler and turning its callbacks into DeployCallback calls. Both directions identify the remote
 * file by the local file's name alone. A downloaded stream is passed on from a task submitted to
 * ExExecutor.submitFixed, where DeployAgent restores from it, while errors are forwarded as they
 * arrive. Codes -1 to -13 map to string resources, and -1, -9 and -7 are treated as not retryable.
 */
package fennevio.apps.security.firewall.backup;

import fennevio.apps.security.firewall.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.sync.DropboxManager;

public final class DropboxDeployAgent extends DeployAgent {

    public DropboxDeployAgent(FileBackupAgent storage) {
        // keepFiles is false, so the local backup file is deleted once an upload or download
        // finishes.
        super(storage, false);
    }

    @Override
    protected final void download(final File file, final DeployCallback callback) {
        final DropboxManager dropboxManager = DropboxManager.getInstance();

        final String fileName = file.getName();

        // The remote file is looked up by the local file's name only; its local directory plays no
        // part.
        final DropboxManager.DownloadCallback downloadCallback = new DropboxManager.DownloadCallback() {

            @Override
            public final void onStream(final InputStream input) {
                // The restore that follows runs in a task submitted to ExExecutor rather than
                // inside the manager's callback, and the stream is passed on unread.
                ExExecutor.submitFixed(new Runnable() {

                    @Override
                    public final void run() {
                        callback.onDownloaded(input);
                    }

                });
            }

            @Override
            public final void onError(int errCode) {
                callback.onError(errCode);
            }

        };
        // message 1 queues a download on the manager's handler
        dropboxManager.handler.obtainMessage(1,
                dropboxManager.new DownloadRequest(fileName, downloadCallback)).sendToTarget();
    }

    @Override
    protected final void upload(final File file, final DeployCallback callback) {
        // Opening the file and building the request happen inside a task submitted to ExExecutor,
        // so upload returns before any file I/O.
        ExExecutor.submitFixed(new UiRunnable() {

            @Override
            public final void run() {
                FileInputStream inputStream;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    TinyLog.warnWithThrowable("Error", e);
                    // I/O error
                    callback.onError(-11);
                    return;
                }

                final DropboxManager dropboxManager = DropboxManager.getInstance();
                // The length is read before the request is queued and travels with the open stream
                // in the UploadRequest.
                final long length = file.length();
                final String fileName = file.getName();
                final DropboxManager.UploadCallback uploadCallback = new DropboxManager.UploadCallback() {

                    @Override
                    public final void onComplete() {
                        // A null stream tells DeployAgent the upload finished. The file stream is
                        // closed once the upload ends, here or in onError.
                        callback.onDownloaded(null);
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            TinyLog.warnWithThrowable("Error", e);
                        }
                    }

                    @Override
                    public final void onError(int errCode) {
                        // The error code reaches DeployAgent before the stream is closed, and a
                        // failure to close is only logged.
                        callback.onError(errCode);
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            TinyLog.warnWithThrowable("Error", e);
                        }
                    }

                };
                // message 0 queues an upload on the manager's handler
                dropboxManager.handler.obtainMessage(0,
                        dropboxManager.new UploadRequest(inputStream, length, fileName, uploadCallback))
                        .sendToTarget();
            }

        });
    }

    @Override
    public boolean isRetryable(int errCode) {
        // Only -1, -9 and -7 return false; every other code counts as retryable, including codes
        // outside the table below.
        return -1 != errCode
                && -9 != errCode
                && -7 != errCode;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final String describeError(final int errCode) {
        // Codes -1 to -13 each have their own string; any other code, such as -14, falls back to
        // the base text "ErrorCode: -14".
        switch (errCode) {
            case -1:
                return AppResources.context.getString(R.string.errDropboxNoAuth);
            case -2:
                return AppResources.context.getString(R.string.errDropboxNotADirectory);
            case -3:
                return AppResources.context.getString(R.string.errDropboxNotModified);
            case -4:
                return AppResources.context.getString(R.string.errDropboxBadRequest);
            case -5:
                return AppResources.context.getString(R.string.errDropboxUnauthorized);
            case -6:
                return AppResources.context.getString(R.string.errDropboxForbidden);
            case -7:
                return AppResources.context.getString(R.string.errDropboxNotFound);
            case -8:
                return AppResources.context.getString(R.string.errDropboxNotAcceptable);
            case -9:
                return AppResources.context.getString(R.string.errDropboxInsufficientStorage);
            case -10:
                return AppResources.context.getString(R.string.errDropboxServerException);
            case -11:
                return AppResources.context.getString(R.string.errDropboxIoException);
            case -12:
                return AppResources.context.getString(R.string.errDropboxParseException);
            case -13:
                return AppResources.context.getString(R.string.errDropboxUnknownException);
            default:
                return super.describeError(errCode);
        }
    }
}
