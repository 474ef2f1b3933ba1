/*
 * Writes and reads the local backup archive at a fixed directory and file name, using the
 * inherited backupEntities and restoreEntities. backup creates the directory if needed and reports
 * success as a boolean. restore and restoreFromFile return the inherited integer result, and
 * restoreFromFile adds -4 for a missing file and -3 for any caught exception.
 */
package fennevio.apps.security.firewall.backup;

import fennevio.apps.security.firewall.backup.entity.BackupEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import tiny.lib.log.TinyLog;

public final class FileBackupAgent
        extends
        SecureBackupAgent {

    private final String directory;
    private final String fileName;

    public FileBackupAgent(final String directory, final String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * A new File is built on each call from the same two strings, so every call from DeployAgent
     * points at the same path.
     */
    final File backupFile() {
        return new File(new File(directory), fileName);
    }

    public final boolean backup(final List<BackupEntity> entities) {
        FileOutputStream fos = null;
        try {
            final File dir = new File(directory);
            File dst = null;

            // mkdirs returns false when the directory already exists, so isDirectory covers that
            // case; if the path exists but is not a directory, both are false and backup returns
            // false.
            if (dir.mkdirs() || dir.isDirectory())
                dst = new File(dir, fileName);

            if (null == dst)
                return false;

            fos = new FileOutputStream(dst);
            return backupEntities(fos, entities);
        } catch (final Exception e) {
            TinyLog.warnWithThrowable("FileBackupAgent", e);
            return false;
        } finally {
            // The stream is flushed and closed even after a failure, and errors from closing are
            // dropped.
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * Closing the zip stream in restoreEntities also closes inputStream.
     */
    public final int restore(final InputStream inputStream, final List<BackupEntity> entities) {
        return restoreEntities(inputStream, entities);
    }

    public final int restoreFromFile(final List<BackupEntity> entities) {
        FileInputStream resInStream = null;
        try {
            final File file = backupFile();
            if (!file.exists())
                // no backup file
                return -4;

            resInStream = new FileInputStream(file);
            return restoreEntities(resInStream, entities);
        } catch (final Exception e) {
            TinyLog.errorWithThrowable("FileBackupAgent", e);
        } finally {
            if (null != resInStream) {
                try {
                    resInStream.close();
                } catch (final Exception ignored) {
                }
            }
        }
        // Reached only when an exception was caught above.
        return -3;
    }
}
