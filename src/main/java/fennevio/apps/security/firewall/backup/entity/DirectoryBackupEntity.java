package fennevio.apps.security.firewall.backup.entity;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stores a directory's files as zip entries whose names start with getFileName(), and on restore
 * maps each entry back to a file inside that directory.
 */
public abstract class DirectoryBackupEntity extends FileBackupEntity
{
	@Override
	public final boolean matches(final String entryName)
	{
		return entryName.startsWith(getFileName());
	}
	
	protected abstract File getDirectory();
	
	@Override
	public boolean restore(final ZipInputStream zis, final ZipEntry ze)
	{
		final File dir = getDirectory();
		dir.mkdirs();
		
		// The prefix is stripped, so app_parts/a.bin becomes dir/a.bin; replace removes every
		// occurrence of the prefix, not only the leading one.
		final File targetFile = new File(dir, ze.getName().replace(getFileName(), ""));		
		// Refuses any entry that resolves outside dir, such as a name containing ../.
		if (!isInsideDirectory(dir, targetFile))
			return false;
		return restoreFile(zis, targetFile);
	}
	
	private static boolean isInsideDirectory(final File dir, final File file)
	{
		try
		{
			final String basePath = dir.getCanonicalPath();
			// The separator suffix stops a sibling such as parts2 from passing as inside parts;
			// dir itself also fails this test.
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		}
		catch (final IOException e)
		{
			return false;
		}
	}

	@Override
	public final boolean backup(final ZipOutputStream zos)
	{
		final File[] files = listEntries();
		
		if (files == null || files.length <= 0)
			return true;
		
		// Per-file failures are logged inside backupFile and do not change the true result.
		for (final File file : files)
			backupFile(zos, file);		
		
		return true;
	}
	
	protected abstract File[] listEntries();
}
