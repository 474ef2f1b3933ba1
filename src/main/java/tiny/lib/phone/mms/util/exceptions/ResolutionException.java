/*
 * Unchecked ContentRestrictionException subtype for a resolution restriction; its four
 * constructors mirror the parent's, so it can take a message, a cause, both or neither.
 */
package tiny.lib.phone.mms.util.exceptions;

public class ResolutionException extends ContentRestrictionException {

    public ResolutionException(String detailMessage) {
        super(detailMessage);
    }

    public ResolutionException() {
        super();
    }

    public ResolutionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResolutionException(Throwable throwable) {
        super(throwable);
    }

}
