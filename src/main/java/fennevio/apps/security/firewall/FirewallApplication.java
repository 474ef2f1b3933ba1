package fennevio.apps.security.firewall;

import android.telephony.PhoneNumberUtils;

import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDbConfig;
import fennevio.apps.security.firewall.ui.HelpActivity;
import tiny.lib.ads.AdInjector;
import tiny.lib.ads.AdProviders;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.sorm.DbSchema;
import tiny.lib.sync.DropboxManager;
import tiny.lib.ui.widget.HelpActivity2;

/**
 * The app's process start: sets what the code reads before any screen, service or receiver runs.
 */
public class FirewallApplication extends ExApplication {

    /**
     * Runs for each application object, before ExApplication's start: a host may create more than
     * one in a process (as the test host does), while ExApplication runs onInit for the first only.
     */
    @Override
    public void onCreate() {
        AppResources.context = this;
        ExFactory.initContext(this);
        ExFactory.bindImplementation(DbSchema.class, FirewallDbConfig.class);
        // The help page opens as the app's HelpActivity (toolbar placement).
        ExFactory.bindImplementation(HelpActivity2.class, HelpActivity.class);
        ExFactory.bindInstance(NumberUtils.NumberFormatter.class, NumberUtils.RAW_FORMATTER);
        ExFactory.bindInstance(NumberUtils.NumberComparator.class, new PhoneNumberComparator());

        // No ad network is built in: ads are allowed as in an unpaid copy, and no provider fills them.
        final AdProviders ads = new AdProviders();
        ads.policy = new AdProviders.Policy() {
            @Override
            public boolean isEnabled() {
                return Config.isLiteVersion();
            }
        };
        ads.minIntervalMillis = 60 * 1000L;
        AdInjector.getInstance().config = ads;

        // The app's Dropbox key is its package name; it has no secret.
        DropboxManager.init(getPackageName(), "");

        super.onCreate();
    }

    /** Phone numbers match as the phone matches them; other addresses ignoring case. */
    static final class PhoneNumberComparator implements NumberUtils.NumberComparator {

        @Override
        public boolean compare(String number1, String number2) {
            if (NumberUtils.isPhoneNumber(number1) && NumberUtils.isPhoneNumber(number2)) {
                return PhoneNumberUtils.compare(number1, number2);
            }
            return NumberUtils.equalsIgnoreCaseNullable(number1, number2);
        }
    }
}
