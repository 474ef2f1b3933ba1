/*
 * Wraps the parent's zip backup and restore in the streams the encrypter returns. The encrypted
 * payload starts with the SHA-512 bytes of the encrypter's password, so restore can reject a wrong
 * password before it reads any entry. Each method closes the wrapping stream it opened, and it
 * logs any exception and turns it into a failure result.
 */
package fennevio.apps.security.firewall.backup;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import fennevio.apps.security.firewall.config.Encrypter;
import fennevio.apps.security.firewall.backup.entity.BackupEntity;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;

public abstract class SecureBackupAgent extends ZipBackupAgent
{
	/**
	 * Must be set before backup or restore is called; its password also seeds the check block.
	 */
	public Encrypter encrypter;
	
	@Override
	protected final boolean backupEntities(final OutputStream os, final List<BackupEntity> entities)
	{
		OutputStream cos = null;
		
		try
		{
			cos = encrypter.encryptStream(os);
			// the encrypted stream starts with a check block derived from the password
			cos.write(StringUtils.sha512Bytes(encrypter.password));			
			// The check block goes in ahead of the zip data, so restore must consume exactly these
			// bytes before handing the stream to the parent.
			return super.backupEntities(cos, entities);
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("SecureBackupAgent", "backupEntities()", e);
		}
		finally
		{
			if (cos != null)
				try { cos.close(); } catch (final Exception ignore) { }
		}
		
		return false;
	}
	
	@Override
	protected final int restoreEntities(final InputStream is, final List<BackupEntity> entities)
	{
		InputStream cis = null;
		
		try
		{
			cis = encrypter.decryptStream(is);
			
			final byte[] expectedBytes = StringUtils.sha512Bytes(encrypter.password);
			final byte[] actualBytes = new byte[expectedBytes.length];
			int total = 0, n;
			// A single read may return fewer bytes than asked, so the loop keeps reading until all
			// 64 digest bytes arrive or the stream ends.
			while (total < actualBytes.length && (n = cis.read(actualBytes, total, actualBytes.length - total)) > 0)
				total += n;
			// A stream shorter than the digest gives -3, the same code as an exception.
			if (total != actualBytes.length)
				return -3;
			// check block mismatch
			if (!Arrays.equals(expectedBytes, actualBytes))
				return -2;
			
			return super.restoreEntities(cis, entities);
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("BackupAgent", "restoreEntities()", e);
		}
		finally
		{
			if (cis != null)
				try { cis.close(); } catch (final Exception ignore) { }
		}
		
		return -3;
	}
}
