package tiny.lib.phone.mms.util;

public class LogTag {

    /**
     * APP and TAG share the same value.
     */
    public static final String APP = "MMS";

    /** Tag for common log */
    public static final String TAG = "MMS";
}
