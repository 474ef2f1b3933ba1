package tiny.lib.ui.preference.meta.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.notifications2.NotificationPreferences;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.holder.ValueHolder;

@RunWith(RobolectricTestRunner.class)
public class PropertySetTest {

    static final class Holder implements ValueHolder {
        Object value;
        Holder(Object value) { this.value = value; }
        public void setValue(Object value) { this.value = value; }
        @SuppressWarnings("unchecked") public <T> T getValue() { return (T) value; }
    }

    @Test
    public void screenValuesAreStoredInStoredFormAndShownAgainOnTheNextScreen() throws Exception {
        // as ExApplication starts the library
        ExFactory.initContext(RuntimeEnvironment.getApplication());
        ActionStorage storage = new ActionStorage();
        NotificationPreferences prefs = storage.properties;
        assertEquals(SecurityMode.Block, prefs.handleMethod.get());
        assertEquals(Boolean.TRUE, prefs.callsEnabled.get());
        assertTrue(prefs.handleMethod.matches(0));

        // the save path of EntryActionsFragment: each bound preference's value into the storage
        Map<Integer, Holder> screen = new HashMap<>();
        screen.put(R.id.prefEventsHandleMethod, new Holder(2));
        screen.put(R.id.prefNotifyCalls, new Holder(false));
        for (PropertySet.Property<?> p : prefs.properties.values()) {
            if (screen.containsKey(p.id)) p.apply(screen.get(p.id));
        }
        assertEquals(SecurityMode.Sweep, prefs.handleMethod.get());
        assertFalse(prefs.handleMethod.matches(0));

        // a new screen shows the stored values in the preferences of the same ids
        Map<Integer, Holder> next = new HashMap<>();
        next.put(R.id.prefEventsHandleMethod, new Holder(null));
        next.put(R.id.prefNotifyCalls, new Holder(null));
        prefs.attachTo(id -> next.containsKey(id) ? next.get(id) : new Holder(null));
        assertEquals(2, next.get(R.id.prefEventsHandleMethod).value);
        assertEquals(false, next.get(R.id.prefNotifyCalls).value);
    }
}
