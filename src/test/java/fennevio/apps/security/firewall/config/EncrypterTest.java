package fennevio.apps.security.firewall.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.backup.FileBackupAgent;
import fennevio.apps.security.firewall.backup.entity.BackupEntity;
import tiny.lib.misc.text.StringUtils;

/** An encrypted backup file restores under its password and is refused (-2) under another. */
@RunWith(RobolectricTestRunner.class)
public class EncrypterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StringBuilder restored = new StringBuilder();

    private final BackupEntity entity = new BackupEntity() {
        @Override
        public boolean restore(ZipInputStream zis, ZipEntry ze) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                for (int n; (n = zis.read(buffer)) > 0; ) out.write(buffer, 0, n);
                restored.append(out.toString("UTF-8"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean backup(ZipOutputStream zos) {
            try {
                zos.write("protected contacts".getBytes("UTF-8"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean matches(String entryName) {
            return getFileName().equals(entryName);
        }

        @Override
        public String getFileName() {
            return "data.ent";
        }
    };

    private static Encrypter hashed(String password) {
        return new Encrypter(StringUtils.sha512Hex(password));
    }

    @Test
    public void backupRestoresUnderItsPasswordOnly() throws Exception {
        List<BackupEntity> entities = Collections.singletonList(entity);
        File dir = folder.newFolder();
        FileBackupAgent storage = new FileBackupAgent(dir.getPath(), "firewall.backup");
        storage.encrypter = hashed("secret");
        assertTrue(storage.backup(entities));
        String plain = new String(java.nio.file.Files.readAllBytes(new File(dir, "firewall.backup").toPath()), "ISO-8859-1");
        assertTrue(!plain.contains("protected contacts") && !plain.contains("data.ent"));

        storage.encrypter = hashed("other");
        assertEquals(-2, storage.restoreFromFile(entities));
        assertEquals("", restored.toString());

        storage.encrypter = hashed("secret");
        assertEquals(0, storage.restoreFromFile(entities));
        assertEquals("protected contacts", restored.toString());
    }
}
