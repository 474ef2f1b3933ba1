/*
 * Checked MmsException subtype for an invalid header value, with an optional message.
 */
package tiny.lib.phone.mms.util.exceptions;

public class InvalidHeaderValueException extends MmsException {

    private static final long serialVersionUID = -2053384496042052262L;

    public InvalidHeaderValueException() {
        super();
    }

    public InvalidHeaderValueException(String s) {
        super(s);
    }

}
