package fennevio.apps.security.firewall.backup.entity;

import android.content.Context;

import java.io.File;

import tiny.lib.misc.app2.AppResources;

/**
 * Backs up the flat contents of the app's private contact_pics directory as entries prefixed with
 * app_contact_pics/. If listFiles returns null because the directory can't be listed, the base
 * backup treats that as nothing to save.
 */
public final class ContactPicsBackupEntity extends DirectoryBackupEntity
{	
	@Override
	protected final File[] listEntries()
	{
		return getDirectory().listFiles();
	}

	@Override
	public final File getDirectory()
	{
		return AppResources.context.getDir("contact_pics", Context.MODE_PRIVATE);
	}
	
	@Override
	public final String getFileName()
	{
		return "app_contact_pics/";
	}
}
