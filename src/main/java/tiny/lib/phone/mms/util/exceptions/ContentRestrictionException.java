/*
 * Unchecked base for content that breaks a restriction; the size, resolution and content-type
 * exceptions extend it, so callers can catch all of them as one type.
 */
package tiny.lib.phone.mms.util.exceptions;

public class ContentRestrictionException extends RuntimeException {

    public ContentRestrictionException(String detailMessage) {
        super(detailMessage);
    }

    public ContentRestrictionException() {
        super();
    }

    public ContentRestrictionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ContentRestrictionException(Throwable throwable) {
        super(throwable);
    }
}
