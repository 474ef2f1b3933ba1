package tiny.lib.ui.preference.meta.core;

/**
 * Types shared by the settings model and its readers.
 */
public final class MetaPreference {

	private MetaPreference() {}

	/** A setting's current value. */
	public interface Value<T> {
		T get();
	}
}
