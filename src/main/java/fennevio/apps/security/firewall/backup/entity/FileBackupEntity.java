package fennevio.apps.security.firewall.backup.entity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tiny.lib.log.TinyLog;

/**
 * Copies single files between disk and zip streams in 8 KB chunks for entities that store files.
 * backupFile opens a new entry named getFileName() plus the file's name, and restoreFile writes
 * the zip stream's current entry into a target file. Both methods close the zip entry in finally
 * even after a failure, then log and return false on any exception.
 */
public abstract class FileBackupEntity extends BaseBackupEntity
{
	protected final boolean backupFile(final ZipOutputStream zos, final File file)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		
		try
		{
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			final byte[] buffer = new byte[8192];
			// The input file is opened first, so a missing file fails before any entry is written.
			zos.putNextEntry(new ZipEntry(getFileName() + file.getName()));
			int read = 0;
			
			// read returns -1 at end of file, which ends the loop.
			while( (read = bis.read(buffer)) > 0)
				zos.write(buffer, 0, read);
			
			return true;			
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e);
		}
		finally
		{
			// The entry is closed before the file streams and even after an error, so the zip
			// stays ready for the next entry.
			try { zos.closeEntry(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
			if (bis != null) try { bis.close(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
			if (fis != null) try { fis.close(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
		}
		
		return false;
	}
	
	protected static boolean restoreFile(final ZipInputStream zis, final File file)
	{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try
		{
			// Creates the target file or truncates an existing one.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			final byte[] buffer = new byte[8192];
			int read = 0;
			
			while( (read = zis.read(buffer)) > 0)
				bos.write(buffer, 0, read);
			
			return true;			
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e);
		}
		finally
		{
			// Closing the entry moves the zip stream past it, ready for the caller to read the
			// next one.
			try { zis.closeEntry(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
			if (bos != null) try { bos.close(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
			if (fos != null) try { fos.close(); } catch (final Exception e) { TinyLog.warnWithArgsAndThrowable("FileBackupEntity", "Error",  e); }
		}
		
		return false;
	}
}
