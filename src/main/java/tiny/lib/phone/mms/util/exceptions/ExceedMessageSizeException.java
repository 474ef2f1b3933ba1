/*
 * Unchecked restriction error for an over-size message, with a message-only constructor.
 */
package tiny.lib.phone.mms.util.exceptions;

public class ExceedMessageSizeException extends ContentRestrictionException {

    public ExceedMessageSizeException(String s) {
        super(s);
    }
}
