/*
 * Reads Android system properties through reflection, with the platform class looked up by name
 * when this class loads. The static block resolves get and set once and records success in
 * initialized; getProperty checks that flag before each call, so a failed lookup gives empty
 * results rather than exceptions. getInt builds on getProperty and falls back to a caller default.
 */
package tiny.lib.misc.sysprop;

import android.os.Build;
import android.support.annotation.NonNull;

import java.lang.reflect.Method;

import tiny.lib.log.TinyLog;

/**
 * SystemProperties accessor.
 */

public final class SystemProperties
{
    /* 'true' if SystemProperties class initialized */
    private static boolean initialized;

    /* SystemProperties.get() method */
    private static Method getMethod;

    /* SystemProperties.set() method */
    private static Method setMethod;

    /* Static constructor */
    static {
        try {
            // Derives the class name from Build, turning android.os.Build into
            // android.os.SystemProperties in the same package.
            Class<?> systemPropertiesClass = Class.forName(Build.class.getName().replace("Build", "SystemProperties"));
            try {
                // Public lookup first; getDeclaredMethod is the fallback for a non-public method,
                // and either result needs setAccessible below.
                getMethod = systemPropertiesClass.getMethod("get", String.class);
            } catch (Exception e) {
                try {
                    getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                } catch (Exception e2) {
                    throw new RuntimeException("Can't find SystemProperties.get()", e2);
                }
            }
            getMethod.setAccessible(true);
            try {
                setMethod = systemPropertiesClass.getMethod("set", String.class, String.class);
            } catch (Exception e) {
                try {
                    setMethod = systemPropertiesClass.getDeclaredMethod("set", String.class, String.class);
                } catch (Exception e2) {
                    throw new RuntimeException("Can't find SystemProperties.set()", e2);
                }
            }
            setMethod.setAccessible(true);
            initialized = true;
        } catch (Exception e) {
            // Any lookup failure, including the rethrown RuntimeExceptions, ends here and leaves
            // both accessors returning empty or default values.
            initialized = false;
            TinyLog.errorWithThrowable("Can't initialize SystemProperties class", e);
        }
    }

    /**
     * Get property
     * @param key Key
     * @return Property or empty string
     */
    @NonNull
    public static String getProperty(@NonNull String key)
    {
        if (!initialized) {
            return "";
        }
        try {
            // The target is a static method, so the receiver passed is null.
            Object res = getMethod.invoke(null, key);
            // A null or non-String result is reported as an empty string.
            return res == null ? "" : (res instanceof String) ? (String)res : "";
        } catch (Exception e) {
            TinyLog.errorWithThrowableArgs("SystemProperties.get(%s)", e, key);
            return "";
        }
    }

    /**
     * Get integer property
     * @param key Key
     * @param def Default value
     * @return Property value or default value
     */
    public static int getInt(@NonNull String key, int def)
    {
        String val = getProperty(key);
        try {
            // An empty or non-numeric value makes parseInt throw, so "abc" returns def while "42"
            // returns 42.
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
