/*
 * Declares enabled and allowed checks and exposes the single Defaults instance as DEFAULTS.
 */
package tiny.config;

public interface ConsentGate {

	Defaults DEFAULTS = Defaults.INSTANCE;

	boolean isEnabled();

	boolean isAllowed();

	final class Defaults {

		final static Defaults INSTANCE = new Defaults();

		private Defaults() {}
	}
}
