/*
 * A deploy agent with no remote side: both transfers report success at once with a null stream, so
 * restore reads the local backup file, and setting keepFiles to true keeps that file.
 */
package fennevio.apps.security.firewall.backup;

import java.io.File;

public final class NoOpDeployAgent extends DeployAgent {

    public NoOpDeployAgent(FileBackupAgent storage) {
        super(storage, true);
    }

    @Override
    protected final void download(final File file, final DeployCallback callback) {
        callback.onDownloaded(null);
    }

    @Override
    protected final void upload(final File file, final DeployCallback callback) {
        callback.onDownloaded(null);
    }

}
