/*
 * Packs a list of BackupEntity objects into a zip archive, one entry per entity named by
 * getFileName(), and unpacks an archive by handing each entry to the entity that matches its name.
 * Writing returns a boolean and reading returns 0 or -3. Both methods close the zip stream they
 * create, which also closes the stream passed in.
 */
package fennevio.apps.security.firewall.backup;

import fennevio.apps.security.firewall.backup.entity.BackupEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tiny.lib.log.TinyLog;

public abstract class ZipBackupAgent {
    protected boolean backupEntities(final OutputStream outStream,
            final List<BackupEntity> entities) {
        ZipOutputStream zipStream = null;
        try {
            zipStream = new ZipOutputStream(outStream);
            for (final BackupEntity entity : entities) {
                TinyLog.debugWithArgs("BackupAgent",
                        "Backing up entity %s...", entity.getFileName());
                // A failing entity is only logged; the loop goes on, and backupEntities can still
                // return true.
                if (!backupEntity(entity, zipStream)) {
                    TinyLog.warnWithArgs("TAG",
                            "backupEntity(): failed to backup entity '%s'",
                            entity.getFileName());
                }
            }
            // finish writes the zip's central directory, without which the archive could not be
            // read back.
            zipStream.finish();
            return true;
        } catch (final Exception e) {
            TinyLog.warnWithArgsAndThrowable("BackupAgent",
                    "backupEntities()", e);
            return false;
        } finally {
            if (null != zipStream) {
                try {
                    zipStream.flush();
                    zipStream.close();
                } catch (final Exception e) {
                }
            }
        }
    }

    protected int restoreEntities(InputStream inStream,
            final List<BackupEntity> entities) {
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(inStream);
            ZipEntry zipEntry;
            String entryName;
            while (null != (zipEntry = zipStream.getNextEntry())) {
                entryName = zipEntry.getName();
                for (BackupEntity entity : entities) {
                    // The first matching entity takes the entry and the search stops; directory
                    // entries, and names that no entity matches, are skipped.
                    if (entity.matches(entryName) && !zipEntry.isDirectory()) {
                        TinyLog.debugWithArgs("BackupAgent",
                                "Restoring entity %s...", entity.getFileName());
                        entity.restore(zipStream, zipEntry);
                        break;
                    }
                }
                // closeEntry skips any bytes the entity did not read, so the next getNextEntry
                // starts at the following entry.
                zipStream.closeEntry();
            }
            // success
            return 0;
        } catch (IOException e) {
            // Only IOException becomes -3 here; any other exception thrown by an entity propagates
            // to the caller.
            TinyLog.warnWithArgsAndThrowable("BackupAgent",
                    "restoreEntities()", e);
            // the archive could not be read
            return -3;

        } finally {
            if (null != zipStream) {
                try {
                    zipStream.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    private static boolean backupEntity(BackupEntity backupEntity,
            ZipOutputStream zipStream) {
        try {
            zipStream.putNextEntry(new ZipEntry(backupEntity.getFileName()));
            boolean result = backupEntity.backup(zipStream);
            // The entry is closed even when backup returns false, so whatever the entity wrote
            // stays in the archive.
            zipStream.closeEntry();
            return result;
        } catch (IOException e) {
            TinyLog.warnWithArgsAndThrowable("BackupAgent",
                    "backupEntity(%s)", e, backupEntity.getFileName());
            return false;
        }
    }
}
