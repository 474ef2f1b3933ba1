package fennevio.apps.security.firewall;

import android.telephony.PhoneNumberUtils;

import fennevio.apps.security.firewall.db.FirewallDbConfig;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.AbiSelector;
import tiny.lib.misc.text.MiscBase;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.sorm.DbSchema;

/**
 * The app's process start: sets what the code reads before any screen, service or receiver runs.
 */
public class FirewallApplication extends ExApplication {

    @Override
    protected void onInit() {
        super.onInit();
        AppResources.context = getApplicationContext();

        ExFactory.bindImplementation(DbSchema.class, FirewallDbConfig.class);
        ExFactory.bindImplementation(MiscBase.class, AbiSelector.class);
        ExFactory.bindInstance(NumberUtils.NumberFormatter.class, NumberUtils.RAW_FORMATTER);
        ExFactory.bindInstance(NumberUtils.NumberComparator.class, new PhoneNumberComparator());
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
