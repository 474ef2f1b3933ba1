package fennevio.apps.security.firewall.backup.entity;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Contract for one part of a backup: matches claims zip entries by name, backup writes them and
 * restore reads one back.
 */
public interface BackupEntity
{
	public boolean restore(ZipInputStream zis, ZipEntry ze);
	
	public boolean backup(ZipOutputStream zos);
	
	public boolean matches(String entryName);
		
	public String getFileName();		
}
