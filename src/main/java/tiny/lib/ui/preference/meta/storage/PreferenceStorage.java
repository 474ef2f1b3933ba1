package tiny.lib.ui.preference.meta.storage;

/**
 * Where a {@link tiny.lib.ui.preference.meta.props.PropertySet} keeps its values, by key.
 */
public interface PreferenceStorage {
	Object getValue(String key, Object defValue);

	Object getValue(String key);

	boolean hasValue(String key);

	void setValue(String key, Object value);

	/** Writes the values set to where they last. */
	int save();
}
