package fennevio.apps.security.firewall;

import org.robolectric.Robolectric;

import device.providers.CallLogProvider;
import device.providers.ContactsProvider;
import device.providers.MmsProvider;
import device.providers.MmsSmsProvider;
import device.providers.SmsProvider;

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
}
