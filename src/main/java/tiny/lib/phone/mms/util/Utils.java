/*
 * A lazily created process-wide instance, built with the holder-class idiom, that reports the
 * current country code.
 */
package tiny.lib.phone.mms.util;

import java.util.Locale;

public class Utils {

    private String mCountryIso;

    /**
     * Uses the default locale's country, which may be empty, while mCountryIso is null.
     */
    public String getCurrentCountryIso() {
        if (mCountryIso == null) {
            return Locale.getDefault().getCountry();
        } else {
            return mCountryIso;
        }
    }

    public static Utils get() {
        return Holder.INSTANCE;
    }

    static class Holder {

        private final static Utils INSTANCE = new Utils();

        private Holder() {

        }
    }
}
