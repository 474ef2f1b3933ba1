/*
 * Base unchecked exception for the library; each constructor passes its message and cause straight
 * to RuntimeException, so callers need not declare it.
 */
package tiny.lib.sorm.error;

/**
 * Base unchecked exception.
 */
public class SormException extends RuntimeException {

	public SormException() {
		super();
	}

	public SormException(final String string) {
		super(string);
	}

	public SormException(final String string, final Throwable t) {
		super(string, t);
	}

	public SormException(final Throwable t) {
		super(t);
	}

}
