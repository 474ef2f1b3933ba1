package fennevio.apps.security.firewall.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fennevio.apps.security.firewall.backup.entity.BackupEntity;
import fennevio.apps.security.firewall.backup.entity.ContactPicsBackupEntity;
import fennevio.apps.security.firewall.backup.entity.MmsDatabaseBackupEntity;
import fennevio.apps.security.firewall.config.Encrypter;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;

/** Jobs 16 and 17: an encrypted local backup, then a restore with a wrong and with the right password. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final List<String> events = new ArrayList<>();

    private final DeployAgent.DeployListener listener = new DeployAgent.DeployListener() {
        @Override public void onStep(DeployAgent.DeployStep step) { events.add(step.name()); }
        @Override public void onError(DeployAgent agent, int errCode) { events.add("error " + errCode); }
        @Override public void onFailure(DeployAgent agent, int errCode) { events.add("failure " + errCode); }
    };

    @Before
    public void setUp() {
        AppResources.context = RuntimeEnvironment.getApplication();
        ExFactory.initUiHandler();
    }

    @Test
    public void backupRestoresOnlyWithTheRightPassword() throws Exception {
        final List<BackupEntity> entities = Collections.<BackupEntity>singletonList(new ContactPicsBackupEntity());
        final File picture = new File(new ContactPicsBackupEntity().getDirectory(), "12.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            os.write("picture bytes".getBytes("UTF-8"));
        }
        final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup");
        final DeployAgent agent = new NoOpDeployAgent(new FileBackupAgent(dir.getPath(), "firewall.backup"));

        agent.storage.encrypter = new Encrypter("right");
        agent.backup(entities, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", events.get(events.size() - 1));
        assertTrue(new File(dir, "firewall.backup").length() > 0);

        assertTrue(picture.delete());
        events.clear();
        agent.storage.encrypter = new Encrypter("wrong");
        agent.restore(entities, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("error -2"));
        assertFalse(picture.exists());

        events.clear();
        agent.storage.encrypter = new Encrypter("right");
        agent.restore(entities, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", events.get(events.size() - 1));
        assertEquals("picture bytes", new String(Files.readAllBytes(picture.toPath()), "UTF-8"));
    }

    @Test
    public void backupCutShortLeavesTheMessagesInPlace() throws Exception {
        final SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(AppResources.context).getWritableDatabase();
        final StringBuilder body = new StringBuilder();
        final java.util.Random random = new java.util.Random(1);
        while (body.length() < 4000)
            body.append(Integer.toString(random.nextInt(), 36)).append(' ');
        final ContentValues sms = new ContentValues();
        sms.put("address", "5551001");
        sms.put("body", body.toString());
        db.insert("sms", null, sms);
        final List<BackupEntity> entities = Collections.<BackupEntity>singletonList(new MmsDatabaseBackupEntity());
        final File backup = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup"), "firewall.backup");
        final DeployAgent agent = new NoOpDeployAgent(new FileBackupAgent(backup.getParent(), backup.getName()));
        agent.storage.encrypter = new Encrypter("right");
        agent.backup(entities, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", events.get(events.size() - 1));

        // only the first half of the file arrived
        final byte[] whole = Files.readAllBytes(backup.toPath());
        Files.write(backup.toPath(), Arrays.copyOf(whole, whole.length / 2));
        events.clear();
        agent.restore(entities, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("Done"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sms"));
    }
}
