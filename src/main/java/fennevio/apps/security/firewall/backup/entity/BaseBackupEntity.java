package fennevio.apps.security.firewall.backup.entity;

/**
 * By default an entity claims only the zip entry whose name equals its file name exactly.
 */
public abstract class BaseBackupEntity implements BackupEntity
{
	@Override
	public boolean matches(final String entryName)
	{
		return entryName.equals(getFileName());
	}
}
