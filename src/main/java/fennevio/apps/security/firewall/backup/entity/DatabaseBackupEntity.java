package fennevio.apps.security.firewall.backup.entity;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tiny.lib.sorm.DatabaseManager;

/**
 * Hands the zip stream to the shared DatabaseManager instance, which exports or imports the app
 * database under the single entry database.ent. The entry passed to restore is not used.
 */
public final class DatabaseBackupEntity extends BaseBackupEntity
{
	@Override
	public final boolean backup(final ZipOutputStream zos)
	{
		return DatabaseManager.getInstance().exportData(zos);
	}

	@Override
	public final boolean restore(final ZipInputStream zis, final ZipEntry ze)
	{
		return DatabaseManager.getInstance().importData(zis);
	}

	@Override
	public final String getFileName()
	{
		return "database.ent";
	}
}
