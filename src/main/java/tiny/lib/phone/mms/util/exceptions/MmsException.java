/*
 * Checked base exception for MMS errors; InvalidHeaderValueException extends it, so catching
 * MmsException also catches that subtype.
 */
package tiny.lib.phone.mms.util.exceptions;

public class MmsException extends Exception {

    private static final long serialVersionUID = -7323249827281485390L;

    public MmsException() {
        super();
    }

    public MmsException(String s) {
        super(s);
    }

    public MmsException(Throwable throwable) {
        super(throwable);
    }

    public MmsException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
