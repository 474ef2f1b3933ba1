package fennevio.apps.security.firewall.db.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.DbSchema;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.SchemaHelper;
import tiny.lib.sorm.Queries;

@RunWith(RobolectricTestRunner.class)
public class ActionStorageTest {

    /** The app's schema (FirewallDbConfig) doesn't compile yet: the action storage table alone. */
    public static class Schema implements DbSchema {
        @Override public String getDatabaseName() { return "privatizer"; }
        @Override public List<Class<? extends PersistentDbObject>> getEntityClasses() {
            return Collections.<Class<? extends PersistentDbObject>>singletonList(ActionStorage.class);
        }
        @Override public List<Class<? extends SchemaHelper>> getAuxiliaryClasses() {
            return Collections.<Class<? extends SchemaHelper>>singletonList(Step.class);
        }
    }

    static class Step extends SchemaHelper {
    }

    @Test
    public void perEntrySettingsSurviveSaveAndLoad() throws Exception {
        AppResources.context = RuntimeEnvironment.getApplication();
        ExFactory.initContext(RuntimeEnvironment.getApplication());
        ExFactory.initUiHandler();
        ExFactory.bindImplementation(DbSchema.class, Schema.class);
        ExFactory.bindImplementation(DatabaseManager.class, DatabaseManager.class);
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        ActionStorage storage = new ActionStorage();
        storage.properties.handleMethod.set(SecurityMode.Sweep);
        storage.properties.blockMethod.set(CallResponse.HangUp);
        storage.properties.callsEnabled.set(false);
        storage.properties.callsLedColor.set(0xff00ff00);
        storage.properties.callsStatusBarTimeOutValue.set(90000L);
        storage.properties.patternValue.set("1235789");
        int id = storage.save();

        ActionStorage loaded = Queries.findFirst(ActionStorage.class, "_id = ?", Integer.toString(id));
        assertEquals(SecurityMode.Sweep, loaded.properties.handleMethod.get());
        assertEquals(CallResponse.HangUp, loaded.properties.blockMethod.get());
        assertFalse(loaded.properties.callsEnabled.get());
        assertEquals(Integer.valueOf(0xff00ff00), loaded.properties.callsLedColor.get());
        assertEquals(Long.valueOf(90000L), loaded.properties.callsStatusBarTimeOutValue.get());
        assertEquals("1235789", loaded.properties.patternValue.get());
        // unset keys keep their defaults
        assertTrue(loaded.properties.patternVibrationEnabled.get());
        assertFalse(loaded.hasValue("eventsPatternVibrationEnabled"));
    }
}
