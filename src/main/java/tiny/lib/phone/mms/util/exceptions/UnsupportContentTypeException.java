/*
 * Unchecked ContentRestrictionException subtype for content types that are not supported; catching
 * ContentRestrictionException also catches it, and its constructors mirror the parent's four
 * forms.
 */
package tiny.lib.phone.mms.util.exceptions;

public class UnsupportContentTypeException extends ContentRestrictionException {

    public UnsupportContentTypeException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportContentTypeException() {
        super();
    }

    public UnsupportContentTypeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnsupportContentTypeException(Throwable throwable) {
        super(throwable);
    }

}
