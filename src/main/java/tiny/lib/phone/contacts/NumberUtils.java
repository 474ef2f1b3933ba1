/*
 * Static helpers that normalize, recognize, compare and mask phone number strings, and build
 * lookup keys from them. Formatting and comparison are delegated to NumberFormatter and
 * NumberComparator implementations obtained from ExFactory and cached in static fields. When no
 * comparator is available, or comparison throws, the code falls back to the platform's
 * PhoneNumberUtils or to plain text equality. normalize feeds maskNumber, createLookup and
 * RawFormatter, and maskText is also exposed as ValueFormatter implementations through TextMasker
 * and NumberMasker.
 */
package tiny.lib.phone.contacts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;
import java.util.regex.Pattern;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.common.annotation.ReflectionTarget;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.ValueFormatter;

public class NumberUtils {

    /**
     * Resolved on the first format call and reused afterwards.
     */
    private static NumberFormatter formatter;
    /**
     * Set before the lookup is attempted, so a failed lookup is not retried and comparator stays
     * null.
     */
    private static boolean comparatorLoaded = false;
    private static NumberComparator comparator;

    public static final NumberFormatter RAW_FORMATTER = new RawFormatter();
    public static final NumberFormatter IDENTITY_FORMATTER = new IdentityFormatter();

    /**
     * Accepts an optional leading plus, then one or more digits, brackets, spaces, dots, commas or
     * dashes, optionally followed by a semicolon and any text; letters before the semicolon make
     * the string not a phone number.
     */
    private static final Pattern phonePattern = Pattern.compile("^\\+?[\\d()\\[\\] .,-]+(;.*)?$");

    public static String format(String number) {
        return getFormatter().format(number);
    }

    private static NumberFormatter getFormatter() {
        if (formatter == null) {
            synchronized (NumberUtils.class) {
                formatter = ExFactory.getInstance(NumberFormatter.class);
            }
        }

        return formatter;
    }

    public static String normalize(@Nullable String number) {
        // Null, empty, "-2" and "-1" come back unchanged; without this check "-1" would match the
        // pattern and be reduced to "1".
        if (StringUtils.isEmpty(number) || number.equals("-2") || number.equals("-1")) {
            return number;
        }

        number = number.trim().toLowerCase(Locale.getDefault());
        final int length = number.length();

        // Only pattern matches are stripped, e.g. "+1 (555) 123-4567;ext" becomes "+15551234567";
        // other text such as " John " is returned trimmed and lowercased as "john".
        if (phonePattern.matcher(number).matches()) {
            StringBuilder normalized = new StringBuilder();

            for (int i = 0; i < length; i++) {
                char c = number.charAt(i);
                if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
                    normalized.append(c);
                } else if (c == ';') {
                    break;
                }
            }

            return normalized.toString();
        }

        return number;
    }

    public static boolean isPhoneNumber(@Nullable String number) {
        if (number == null) {
            return false;
        }

        // Uses the same trimming and lowercasing as normalize, so the result tells whether
        // normalize would strip the string.
        number = number.trim().toLowerCase(Locale.getDefault());
        return phonePattern.matcher(number).matches();
    }

    public static boolean equalsIgnoreCaseNullable(@Nullable String number1, @Nullable String number2) {
        // Two nulls count as equal; one null never equals a non-null string.
        if (number1 == null && number2 == null) {
            return true;
        } else if (number1 != null && number2 != null) {
            return number1.equalsIgnoreCase(number2);
        } else {
            return false;
        }
    }

    /**
     * Tries the cached NumberComparator if one loaded, else PhoneNumberUtils.compare when both
     * strings look like phone numbers, else case-insensitive text equality. Any exception thrown
     * along the way falls back to comparing the normalized forms case-insensitively.
     */
    public static boolean compareNumbers(String number1, String number2) {
        try {
            if (!comparatorLoaded) {
                try {
                    comparatorLoaded = true;
                    // If the lookup throws an exception or InstantiationError, comparator remains
                    // null and the fallback path is used on every call.
                    comparator = ExFactory.getInstance(NumberComparator.class);
                } catch (Exception | InstantiationError ignored) {
                }
            }

            if (comparator == null) {
                if (isPhoneNumber(number1) && isPhoneNumber(number2)) {
                    return PhoneNumberUtils.compare(number1, number2);
                } else {
                    return equalsIgnoreCaseNullable(number1, number2);
                }
            } else {
                return comparator.compare(number1, number2);
            }
        } catch (Exception ex) {
            return equalsIgnoreCaseNullable(normalize(number1), normalize(number2));
        }
    }

    @NonNull
    public static String maskNumber(@Nullable String number) {
        // Normalizing first removes brackets and separators from phone numbers before masking.
        number = normalize(number);
        return maskText(number);
    }

    @NonNull
    public static String maskText(@Nullable String number) {
        if (StringUtils.isNotEmpty(number)) {
            final int len = number.length();
            // For length 10, keepCountStart is 2 and keepCountEnd is 7, so indices 0-1 and 8-9
            // survive and "5551234567" becomes "55******67". Length 4 gives 1 and 1, turning
            // "5551" into "5*51". At length 3 or less both are 0, so only index 0 is masked.
            int keepCountStart = (len > 3) ? Math.min(len - 3, 2) : 0;
            int keepCountEnd = (len > 3) ? len - 3 : 0;

            StringBuilder masked = new StringBuilder();
            for (int i = 0; i < len; i++) {
                char c = number.charAt(i);
                // Spaces, dashes and line breaks are kept wherever they fall, preserving the
                // layout.
                if (i < keepCountStart || i > keepCountEnd || c == ' ' || c == '-' || c == '\n' || c == '\r') {
                    masked.append(number.charAt(i));
                } else {
                    masked.append("*");
                }
            }

            return masked.toString();
        } else {
            // Null and empty input are told apart in the output, and the result is never null.
            return (number == null) ? "<null>" : "<empty>";
        }
    }

    /**
     * Builds a lookup key: for phone numbers, the last seven characters reversed; for other text,
     * its lowercased form.
     */
    public static String createLookup(String key) {
        String masked;

        // Null or empty keys are returned as they are.
        if (StringUtils.isEmpty(key)) {
            masked = key;
        } else if (isPhoneNumber(key)) {
            key = normalize(key);
            // For example, "+1 555 123 4567" normalizes to "+15551234567", loses the plus to
            // become "15551234567", keeps the suffix "1234567" and reverses to "7654321". Keys
            // shorter than seven characters are kept whole before reversal.
            key = key.replaceAll("\\+", "");
            int keepCount = 7;
            String suffix = key.substring(Math.max(0, key.length() - keepCount));
            masked = new StringBuilder(suffix).reverse().toString();
        } else {
            masked = key.toLowerCase(Locale.getDefault());
        }

        // Both values are masked before logging.
        TinyLog.debugWithArgs("NumberUtils", "createLookup() '%s' -> '%s'", maskText(key),
                maskText(masked));

        return masked;
    }

    public interface NumberFormatter {

        String format(String number);
    }

    public interface NumberComparator {

        /**
         * compares the two numbers are equal
         *
         * @param number1 first number
         * @param number2 second number
         * @return true if are equal, false otherwise
         */
        boolean compare(String number1, String number2);
    }

    /**
     * Formats by normalizing, which gives the bare digit form.
     */
    public static final class RawFormatter implements NumberFormatter {

        @Override
        public final String format(final String number) {
            return NumberUtils.normalize(number);
        }
    }

    public static final class IdentityFormatter implements NumberFormatter {

        @Override
        public final String format(final String number) {
            return number;
        }
    }

    @ReflectionTarget
    public static class TextMasker implements ValueFormatter {

        @Override
        public final String format(Object textValue) {
            // String.valueOf turns null into the text "null", which masks to "n*ll" rather than
            // "<null>".
            return NumberUtils.maskText(String.valueOf(textValue));
        }
    }

    @ReflectionTarget
    public static class NumberMasker implements ValueFormatter {

        @Override
        public final String format(Object numberValue) {
            // A null value becomes the text "null", which is not a phone number, so normalize
            // leaves it as is and it masks to "n*ll".
            return NumberUtils.maskNumber(String.valueOf(numberValue));
        }
    }

}
