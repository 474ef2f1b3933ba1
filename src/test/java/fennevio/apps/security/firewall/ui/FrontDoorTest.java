package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.wrap.FirewallActivity;
import tiny.lib.phone.message.EventType;

/** The password front door: set and change the password, refuse a wrong one, open the main screen or, from a notification, an entry. */
@RunWith(RobolectricTestRunner.class)
public class FrontDoorTest {

    static FirewallActivity type(Intent intent, String password, String confirm) {
        FirewallActivity door = Robolectric.buildActivity(FirewallActivity.class, intent).setup().get();
        ((EditText) door.findViewById(R.id.firewallPassword)).setText(password);
        ((EditText) door.findViewById(R.id.firewallConfirm)).setText(confirm);
        door.findViewById(R.id.firewallOk).performClick();
        return door;
    }

    static String error(Activity door) {
        return ((TextView) door.findViewById(R.id.firewallError)).getText().toString();
    }

    @Test
    public void setChangeAndUnlock() {
        FirewallActivity door = type(FirewallActivity.createIntent(1), "1234", "4321");
        assertEquals(door.getString(R.string.validatePasswordsNotMatch), error(door));
        assertFalse(door.isFinishing());
        door = type(FirewallActivity.createIntent(1), "1234", "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(door).getResultCode());
        assertTrue(door.isFinishing());

        door = type(FirewallActivity.createIntent(0), "", "");
        assertEquals(door.getString(R.string.validateEmptyPassword), error(door));
        door = type(FirewallActivity.createIntent(0), "12345", "");
        assertEquals(door.getString(R.string.msgWrongPassword), error(door));
        assertFalse(door.isFinishing());
        assertNull(shadowOf(door).getNextStartedActivity());
        door = type(FirewallActivity.createIntent(0), "1234", "");
        assertEquals(MainActivity.class.getName(), shadowOf(door).getNextStartedActivity().getComponent().getClassName());
        assertTrue(door.isFinishing());

        // changed: the old password no longer opens
        type(FirewallActivity.createIntent(1), "5678", "5678");
        door = type(FirewallActivity.createIntent(0), "1234", "");
        assertNull(shadowOf(door).getNextStartedActivity());
        // a tap on an entry's notification goes through the front door to its conversation
        Robolectric.buildService(NotifyManager.class, NotifyManager.createClickIntent(3, 7, EventType.Sms))
                .create().startCommand(0, 1);
        door = type(shadowOf(door.getApplication()).getNextStartedActivity(), "5678", "");
        Intent conversation = shadowOf(door).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(7, conversation.getIntExtra("EXTRA_ENTRY_ID", 0));
    }
}
