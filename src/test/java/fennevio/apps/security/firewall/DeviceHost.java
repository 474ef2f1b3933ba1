package fennevio.apps.security.firewall;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import device.providers.CallLogProvider;
import device.providers.ContactsProvider;
import device.providers.MmsProvider;
import device.providers.MmsSmsProvider;
import device.providers.SmsProvider;
import fennevio.apps.security.firewall.db.FirewallDb;
import tiny.lib.misc.ExFactory;
import tiny.lib.sorm.DatabaseManager;

/**
 * The host's part of the device: registers the device's system providers (stand-ins in
 * stubs/device/providers) under their authorities, as a device has them.
 */
public final class DeviceHost {

    private DeviceHost() {
    }

    public static void registerProviders() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(MmsProvider.class, "mms");
        Robolectric.setupContentProvider(MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /**
     * The app's own database, as a new process opens it: the test process outlives each test's data
     * directory, other tests bind their own schema, and FirewallDb's queries keep the session.
     */
    public static void freshDatabase() {
        ExFactory.bindImplementation(DatabaseManager.class, DatabaseManager.class);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FirewallDb.class, "instance", ReflectionHelpers.callConstructor(FirewallDb.class));
    }
}
