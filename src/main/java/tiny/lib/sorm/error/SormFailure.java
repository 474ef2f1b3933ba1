/*
 * Final unchecked subtype of SormException that carries either no detail or only a wrapped cause.
 */
package tiny.lib.sorm.error;

public final class SormFailure extends SormException {

	public SormFailure() {
		super();
	}

	public SormFailure(final Throwable t) {
		super(t);
	}

}
