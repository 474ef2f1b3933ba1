package fennevio.apps.security.firewall.backup.entity;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;

/**
 * Backs up the app's private parts directory under app_parts/. Before handing an entry to the
 * directory restore, it asks the MMS/SMS helper to wipe the existing parts files.
 */
public final class PartsBackupEntity extends DirectoryBackupEntity
{
	@Override
	public final boolean restore(final ZipInputStream zis, final ZipEntry ze)
	{
		MmsSmsDatabaseHelper.getInstance(AppResources.context).wipePartsFiles();
		return super.restore(zis, ze);
	}
	
	@Override
	protected final File[] listEntries()
	{
		return getDirectory().listFiles();
	}

	@Override
	public final File getDirectory()
	{
		return AppResources.context.getDir("parts", Context.MODE_PRIVATE);
	}
	
	@Override
	public final String getFileName()
	{
		return "app_parts/";
	}
}
