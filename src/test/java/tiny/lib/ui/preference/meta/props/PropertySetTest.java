package tiny.lib.ui.preference.meta.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import tiny.lib.misc.app.holder.ValueHolder;
import tiny.lib.ui.preference.meta.storage.PreferenceStorage;

public class PropertySetTest {

    /** Storage as ActionStorage keeps it: a map of stored values, counted saves. */
    static final class MapStorage implements PreferenceStorage {
        final Map<String, Object> values = new HashMap<>();
        int saves;

        public Object getValue(String key, Object defValue) { return values.containsKey(key) ? values.get(key) : defValue; }
        public Object getValue(String key) { return values.get(key); }
        public boolean hasValue(String key) { return values.containsKey(key); }
        public void setValue(String key, Object value) { values.put(key, value); }
        public int save() { return ++saves; }
    }

    enum Mode { Block, Sweep }

    /** Registers its fields as NotificationPreferences does. */
    static final class Settings extends PropertySet {
        @PropertyInfo(key = "enabled", id = 11)
        final Property<Boolean> enabled = new Property<>(true);

        @PropertyInfo(key = "mode", id = 12)
        final Property<Mode> mode = new Property<Mode>(Mode.Block) {
            @Override public Object unwrap(Object value) { return ((Mode) value).ordinal(); }
            @Override public Object wrap(Object value) { return Mode.values()[(Integer) value]; }
        };

        Settings(PreferenceStorage storage) throws IllegalAccessException {
            super(storage);
            for (Field f : getClass().getDeclaredFields()) {
                PropertyInfo info = f.getAnnotation(PropertyInfo.class);
                if (info != null) {
                    Property<?> p = (Property<?>) f.get(this);
                    p.key = info.key();
                    p.id = info.id();
                    properties.put(info.key(), p);
                }
            }
        }
    }

    static final class Holder implements ValueHolder {
        Object value;
        Holder(Object value) { this.value = value; }
        public void setValue(Object value) { this.value = value; }
        @SuppressWarnings("unchecked") public <T> T getValue() { return (T) value; }
    }

    @Test
    public void screenValuesAreWrittenInStoredFormReadBackWrappedAndShownAgain() throws Exception {
        MapStorage storage = new MapStorage();
        Settings settings = new Settings(storage);
        assertEquals(Boolean.TRUE, settings.enabled.get());
        assertEquals(Mode.Block, settings.mode.get());
        assertTrue(settings.mode.matches(0));

        // the save path of EntryActionsFragment: each bound preference's value, then storage.save()
        Map<Integer, Holder> screen = new HashMap<>();
        screen.put(11, new Holder(false));
        screen.put(12, new Holder(1));
        for (PropertySet.Property<?> p : settings.properties.values()) {
            p.apply(screen.get(p.id));
        }
        settings.storage.save();

        assertEquals(1, storage.saves);
        assertEquals(1, storage.values.get("mode"));
        assertEquals(Boolean.FALSE, settings.enabled.get());
        assertEquals(Mode.Sweep, settings.mode.get());
        assertFalse(settings.mode.matches(0));

        // a new screen shows the stored values in the preferences of the same ids
        Map<Integer, Holder> next = new HashMap<>();
        next.put(11, new Holder(null));
        next.put(12, new Holder(null));
        settings.attachTo(next::get);
        assertEquals(false, next.get(11).value);
        assertEquals(1, next.get(12).value);
    }
}
