/*
 * Checked exception for DRM failures; the no-argument constructor is private, so every instance
 * carries a message or a cause.
 */
package tiny.lib.phone.mms.util.exceptions;

@SuppressWarnings("serial")
public class DrmException extends Exception {

    private DrmException() {

    }

    public DrmException(String s) {
        super(s);
    }

    public DrmException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public DrmException(Throwable throwable) {
        super(throwable);
    }
}
