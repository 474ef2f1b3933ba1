package fennevio.apps.security.firewall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import device.providers.CallLogProvider;
import device.providers.ContactsProvider;
import device.providers.MmsProvider;
import device.providers.MmsSmsProvider;
import device.providers.SmsProvider;
import device.providers.TelephonyProvider;
import device.radio.Rild;
import device.radio.Rilj;
import fennevio.apps.security.firewall.db.FirewallDb;
import tiny.lib.misc.ExFactory;
import tiny.lib.sorm.DatabaseManager;

/**
 * The host's part of the device: registers the device's system providers (stand-ins in
 * stubs/device/providers) under their authorities, as a device has them, and runs its radio
 * (stubs/device/radio): rild on its socket and the phone's RILJ, which connects to the phone
 * daemon whenever the daemon serves it.
 */
public final class DeviceHost {

    /** The device's radio, afresh at each start. */
    public static Rild rild;
    public static Rilj rilj;

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private DeviceHost() {
    }

    public static void start() throws IOException {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(MmsProvider.class, "mms");
        Robolectric.setupContentProvider(MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        if (rild != null) {
            rilj.close();
            rild.close();
        }
        rild = new Rild("rild");
        rilj = new Rilj("rild-fw");
    }

    /**
     * The Android host's turn: runs what was posted to the main thread and the services the app
     * started, one instance of each.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Ends the services runServices started. */
    public static void stopServices() {
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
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
