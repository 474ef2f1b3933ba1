/*
 * Transfers the backup file to and from Google Drive through GoogleDriveStore; both directions
 * start by requesting the remote file list and matching remote titles against the local file's
 * name. A download fetches the first match by its id. An upload updates the first match in place
 * or, if none matches, inserts a new file under the local name. Each request is queued as a
 * message on the store's handler, and each success is forwarded to DeployCallback from a task on
 * ExExecutor.submitFixed. A download with no matching remote file is reported as -127, which has
 * its own error text.
 */
package fennevio.apps.security.firewall.backup;

import fennevio.apps.security.firewall.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.sync.GoogleDriveStore;

public final class GoogleDriveDeployAgent extends DeployAgent {

    public GoogleDriveDeployAgent(FileBackupAgent storage) {
        // keepFiles is false, so the local backup file is deleted after each transfer.
        super(storage, false);
    }

    @Override
    protected final void download(final File localFile, final DeployCallback callback) {
        final GoogleDriveStore googleDriveStore = GoogleDriveStore.getInstance();

        googleDriveStore.requestFileList(new GoogleDriveStore.ListCallback() {

            @Override
            public final void onFileList(final List<com.google.api.services.drive.model.File> list) {
                // The list is scanned in a task on ExExecutor, not inside the store's callback.
                ExExecutor.submitFixed(new Runnable() {

                    @Override
                    public final void run() {
                        // A null list is treated like an empty one: the loop is skipped and -127
                        // is reported.
                        if (null != list)
                            for (final com.google.api.services.drive.model.File remoteFile : list) {
                                final String remoteTitle = remoteFile.getTitle();

                                // Titles must equal the local file name exactly, and the loop
                                // returns after the first hit, so if two remote files share that
                                // title, only the one earlier in the list is downloaded.
                                final boolean equals = localFile.getName().equals(remoteTitle);
                                if (equals) {
                                    final GoogleDriveStore gDS = GoogleDriveStore.getInstance();
                                    final String remoteId = remoteFile.getId();
                                    final GoogleDriveStore.DownloadCallback downloadCallback =
                                            new GoogleDriveStore.DownloadCallback() {

                                                @Override
                                                public final void onContent(final InputStream input) {
                                                    // The stream reaches DeployCallback from an
                                                    // ExExecutor task, where DeployAgent restores from
                                                    // it and then closes it.
                                                    ExExecutor
                                                            .submitFixed(new Runnable() {

                                                                @Override
                                                                public final void run() {
                                                                    callback.onDownloaded(input);
                                                                }

                                                            });
                                                }

                                                @Override
                                                public final void onError(final int errCode) {
                                                    callback.onError(errCode);
                                                }

                                            };
                                    // message 3 queues a download on the store's handler
                                    gDS.handler.obtainMessage(3,
                                            gDS.new DownloadRequest(remoteId, downloadCallback)).sendToTarget();
                                    return;
                                }
                            }
                        // no remote file with the backup's name
                        callback.onError(-127);
                    }

                });
            }

            // A failure to get the list is passed through unchanged, so -127 is not reported in
            // that case.
            @Override
            public final void onError(final int errCode) {
                callback.onError(errCode);
            }

        });
    }

    @Override
    protected final void upload(final File localFile, final DeployCallback callback) {
        final GoogleDriveStore googleDriveStore = GoogleDriveStore.getInstance();

        googleDriveStore.requestFileList(new GoogleDriveStore.ListCallback() {

            @Override
            public final void onFileList(final List<com.google.api.services.drive.model.File> list) {
                ExExecutor.submitFixed(new Runnable() {

                    @Override
                    public final void run() {
                        // Same lookup as download: an exact title match selects an update by
                        // remote id, and the return after it stops the insert below from also
                        // running.
                        if (null != list)
                            for (final com.google.api.services.drive.model.File remoteFile : list) {
                                final String remoteTitle = remoteFile.getTitle();

                                final boolean equals = localFile.getName().equals(remoteTitle);
                                if (equals) {
                                    final GoogleDriveStore gDS = GoogleDriveStore.getInstance();
                                    final String remoteId = remoteFile.getId();
                                    final GoogleDriveStore.UpdateCallback updateCallback =
                                            new GoogleDriveStore.UpdateCallback() {

                                                @Override
                                                public final void onDone() {
                                                    ExExecutor
                                                            .submitFixed(new Runnable() {

                                                                @Override
                                                                public final void run() {
                                                                    // Success is signalled with a null stream, which
                                                                    // DeployAgent's backup callback takes as the end of
                                                                    // the upload.
                                                                    callback.onDownloaded(null);
                                                                }

                                                            });
                                                }

                                                @Override
                                                public final void onError(final int errCode) {
                                                    callback.onError(errCode);
                                                }

                                            };
                                    // message 4 queues an update of the existing remote file
                                    gDS.handler.obtainMessage(4,
                                            gDS.new UpdateRequest(localFile, remoteId, updateCallback)).sendToTarget();
                                    return;
                                }
                            }

                        // Reached when the list is null or no remote title equals the local name,
                        // as on a first backup, so a new remote file named after the local file is
                        // created.
                        final GoogleDriveStore gDS = GoogleDriveStore.getInstance();
                        final GoogleDriveStore.InsertCallback insertCallback =
                                new GoogleDriveStore.InsertCallback() {

                                    @Override
                                    public final void onDone() {
                                        ExExecutor
                                                .submitFixed(new Runnable() {

                                                    @Override
                                                    public final void run() {
                                                        callback.onDownloaded(null);
                                                    }

                                                });
                                    }

                                    @Override
                                    public final void onError(final int errCode) {
                                        callback.onError(errCode);
                                    }

                                };
                        // message 2 queues the upload of a new remote file
                        gDS.handler.obtainMessage(2,
                                gDS.new InsertRequest(localFile, localFile.getName(), insertCallback)).sendToTarget();
                    }

                });
            }

            @Override
            public final void onError(final int errCode) {
                callback.onError(errCode);
            }

        });
    }

    @Override
    public boolean isRetryable(int errCode) {
        // Only -1 and -2 return false; every other code, including -127, counts as retryable.
        return -1 != errCode
                && -2 != errCode;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final String describeError(int errCode) {
        // Codes -1 to -7 and -127 have their own strings; any other code gets the base "ErrorCode:
        // n" text.
        switch (errCode) {
            case -1:
                return AppResources.context.getString(R.string.errGDriveNoAccount);
            case -2:
                return AppResources.context.getString(R.string.errGDriveNoAuth);
            case -3:
                return AppResources.context.getString(R.string.errGDriveGetFilesListFail);
            case -4:
                return AppResources.context.getString(R.string.errGDriveUploadFail);
            case -5:
                return AppResources.context.getString(R.string.errGDriveFileMetaFail);
            case -6:
                return AppResources.context.getString(R.string.errGDriveFileDownloadFail);
            case -7:
                return AppResources.context.getString(R.string.errGDriveUpdateFail);
            case -127:
                return AppResources.context.getString(R.string.errDeployUnknown);
            default:
                return super.describeError(errCode);
        }
    }
}
