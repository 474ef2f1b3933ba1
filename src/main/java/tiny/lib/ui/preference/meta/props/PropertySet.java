package tiny.lib.ui.preference.meta.props;

import java.util.LinkedHashMap;
import java.util.Map;

import tiny.lib.misc.app.holder.PreferenceFinder;
import tiny.lib.misc.app.holder.ValueHolder;
import tiny.lib.ui.preference.meta.core.MetaPreference;
import tiny.lib.ui.preference.meta.storage.PreferenceStorage;

/**
 * A set of settings kept in one storage, each registered in {@link #properties} under its key by
 * the subclass. A property reads its value from the storage, or its default when the storage has
 * none; the preference views on a screen show and edit them by view id.
 */
public class PropertySet {

	/** Registered properties by key. */
	public final Map<String, Property> properties = new LinkedHashMap<>();

	public final PreferenceStorage storage;

	public PropertySet(PreferenceStorage storage) {
		this.storage = storage;
	}

	/**
	 * Shows every property that has a view id in the preference of that id found by finder.
	 */
	public void attachTo(PreferenceFinder finder) {
		for (Property<?> property : properties.values()) {
			if (property.id != 0) {
				ValueHolder holder = finder.findPreferenceById(property.id);
				if (holder != null) {
					holder.setValue(property.unwrap(property.get()));
				}
			}
		}
	}

	/**
	 * One setting. The storage holds it in stored form; {@link #wrap} turns that into the value
	 * type and {@link #unwrap} back, both the identity unless overridden.
	 */
	public class Property<T> implements MetaPreference.Value<T> {
		public String key;
		public int id;
		private final T defaultValue;

		public Property(T defaultValue) {
			this.defaultValue = defaultValue;
		}

		public Object wrap(Object value) {
			return value;
		}

		public Object unwrap(Object value) {
			return value;
		}

		@Override
		@SuppressWarnings("unchecked")
		public T get() {
			return storage.hasValue(key) ? (T) wrap(storage.getValue(key)) : defaultValue;
		}

		public void set(T value) {
			storage.setValue(key, unwrap(value));
		}

		/** Stores the value that the preference holder shows. */
		public void apply(ValueHolder holder) {
			storage.setValue(key, holder.getValue());
		}

		/** Whether a preference's value equals this property's value in stored form. */
		public boolean matches(Object value) {
			Object stored = unwrap(get());
			return stored == null ? value == null : stored.equals(value);
		}
	}
}
