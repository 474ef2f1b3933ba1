package fennevio.apps.security.firewall.backup.entity;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import fennevio.apps.security.firewall.config.Config;

/**
 * Delegates to Config to export or import app settings under the settings.ent entry.
 */
public final class SettingsBackupEntity extends BaseBackupEntity
{
	@Override
	public final boolean backup(final ZipOutputStream zos)
	{
		try
		{
			Config.exportSettings(zos);
			return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}

	@Override
	public final boolean restore(final ZipInputStream zis, final ZipEntry ze)
	{
		try
		{
			Config.importSettings(zis);
			return true;			
		}
		catch (Exception e)
		{
		}
		
		return false;
	}

	@Override
	public final String getFileName()
	{
		return "settings.ent";
	}
}
