package fennevio.apps.security.firewall.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.dropbox.core.android.AuthActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.AccountChooserActivity;

import fennevio.apps.security.firewall.backup.entity.BackupEntity;
import fennevio.apps.security.firewall.backup.entity.DatabaseBackupEntity;
import fennevio.apps.security.firewall.config.Encrypter;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.ActionStorageTest;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.DbSchema;
import tiny.lib.sorm.Queries;
import tiny.lib.sync.DropboxManager;

/** A backup goes to the stand-in cloud folder through the agents, signing in first, and restores into the database. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    private Application app;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final DeployAgent.DeployListener listener = new DeployAgent.DeployListener() {
        @Override public void onStep(DeployAgent.DeployStep step) { events.add(step.name()); }
        @Override public void onError(DeployAgent agent, int errCode) { events.add("error " + errCode); }
        @Override public void onFailure(DeployAgent agent, int errCode) { events.add("failure " + errCode); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppResources.context = app;
        ExFactory.initContext(app);
        ExFactory.initUiHandler();
        ExFactory.bindImplementation(DbSchema.class, ActionStorageTest.Schema.class);
        ExFactory.bindImplementation(DatabaseManager.class, DatabaseManager.class);
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void dropboxBackupLandsInTheFolderAndRestores() throws Exception {
        DropboxManager.init("app-key", "app-secret");
        DeployAgent agent = new DropboxDeployAgent(storage());
        int id = saveSettings();

        agent.backup(entities(), listener);
        // the sign-in: the app's AuthActivity starts the Dropbox one, which answers with a local account
        ActivityController<tiny.lib.sync.AuthActivity> auth =
                Robolectric.buildActivity(tiny.lib.sync.AuthActivity.class, signInRequest("Dropbox")).create().resume();
        Robolectric.buildActivity(AuthActivity.class, shadowOf(auth.get()).getNextStartedActivity()).create();
        auth.pause().resume();
        runUntilDone();
        assertTrue(new File(app.getFilesDir(), "dropbox/firewall.backup").isFile());

        assertRestored(agent, id);
    }

    @Test
    public void googleDriveBackupLandsInTheFolderAndRestores() throws Exception {
        DeployAgent agent = new GoogleDriveDeployAgent(storage());
        int id = saveSettings();

        agent.backup(entities(), listener);
        // the sign-in: the account chooser answers with a local account
        Activity auth = Robolectric.buildActivity(tiny.lib.sync.AuthActivity.class, signInRequest("GDrive"))
                .create().get();
        ShadowActivity.IntentForResult choose = shadowOf(auth).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, choose.intent).create().get();
        shadowOf(auth).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        runUntilDone();
        File folder = new File(app.getFilesDir(), "gdrive");
        assertTrue(new File(folder, "index.json").isFile());
        assertEquals(2, folder.list().length);

        assertRestored(agent, id);
    }

    private static FileBackupAgent storage() {
        FileBackupAgent storage = new FileBackupAgent(RuntimeEnvironment.getApplication().getCacheDir().getPath(),
                "firewall.backup");
        storage.encrypter = new Encrypter("backup password hash");
        return storage;
    }

    private static List<BackupEntity> entities() {
        return Collections.<BackupEntity>singletonList(new DatabaseBackupEntity());
    }

    private static int saveSettings() {
        ActionStorage settings = new ActionStorage();
        settings.properties.patternValue.set("1235789");
        return settings.save();
    }

    private void assertRestored(DeployAgent agent, int id) throws Exception {
        Queries.findFirst(ActionStorage.class, "_id = ?", Integer.toString(id)).delete();
        assertNull(Queries.findFirst(ActionStorage.class, "_id = ?", Integer.toString(id)));

        agent.restore(entities(), listener);
        runUntilDone();
        assertEquals("1235789", Queries.findFirst(ActionStorage.class, "_id = ?", Integer.toString(id))
                .properties.patternValue.get());
    }

    /** The sign-in request the store's thread sends, once that thread waits for its answer. */
    private Intent signInRequest(String thread) throws InterruptedException {
        Intent request;
        while ((request = shadowOf(app).getNextStartedActivity()) == null) {
            Thread.sleep(10);
        }
        while (!waiting(thread)) {
            Thread.sleep(10);
        }
        return request;
    }

    private static boolean waiting(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(name + "-") && thread.getState() == Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    private void runUntilDone() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains("Done")) {
            assertTrue("no Done: " + events, System.currentTimeMillis() < end
                    && !events.toString().contains("error") && !events.toString().contains("failure"));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        events.clear();
    }
}
