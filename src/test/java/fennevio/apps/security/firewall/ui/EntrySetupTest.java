package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fennevio.apps.security.firewall.ui.Screens.*;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.notifications2.NotificationPreferences;
import tiny.lib.ui.preference.meta.MetaImageResPreference;

/** Job 9: a protected contact added and edited on its setup screen, as the user does it. */
@RunWith(RobolectricTestRunner.class)
public class EntrySetupTest {

    @Test
    public void addEntryWithTwoNumbersAndActionsThenEdit() throws Exception {
        Screens.freshDevice();
        EntrySetupActivity a = Robolectric.buildActivity(EntrySetupActivity.class, EntrySetupActivity.newIntent()).setup().get();
        idle(1000);
        View root = a.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.nameText)).setText("Alice");
        ((TextView) root.findViewById(R.id.numberText)).setText("5551234");
        root.findViewById(R.id.addNumberButton).performClick();
        ViewGroup fields = (ViewGroup) root.findViewById(R.id.phoneFieldsView);
        ((TextView) fields.getChildAt(1).findViewById(R.id.numberText)).setText("5559876");

        tap(root, R.id.prefEventsBlockMethod);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list.getListView()).performItemClick(CallResponse.HangUp.value);
        switchOf(root, R.id.prefNotifyCalls).toggle();
        // the messages group opens its own settings in a dialog
        tap(root, R.id.prefNotifyMessages);
        switchOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prefNotifyMessagesVibration).toggle();

        // a new entry shows its actions page once before Done saves
        byText(a, a.getString(R.string.done)).performClick();
        idle(1000);
        assertEquals(1, a.viewPager.getCurrentItem());
        byText(a, a.getString(R.string.done)).performClick();
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());

        Entry entry = FirewallDb.getInstance().entries.find(e -> "Alice".equals(((Entry) e).getDisplayName()));
        assertEquals(2, entry.getNumbers().size());
        NotificationPreferences actions = entry.getAction().getProperties();
        assertEquals(CallResponse.HangUp, actions.blockMethod.get());
        assertFalse(actions.callsEnabled.get());
        assertTrue(actions.messagesVibrationEnabled.get());

        // opened for editing, the screen shows what was stored; unchanged, Back closes it at once
        EntrySetupActivity edit = Robolectric.buildActivity(EntrySetupActivity.class,
                EntrySetupActivity.newEditIntent(entry._id)).setup().get();
        idle(1000);
        root = edit.getWindow().getDecorView();
        assertEquals("Alice", ((TextView) root.findViewById(R.id.nameText)).getText().toString());
        assertFalse(switchOf(root, R.id.prefNotifyCalls).isChecked());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void statusBarTimeOutOfThreeHoursStaysWhenConfirmed() throws Exception {
        Screens.freshDevice();
        Entry entry = LogScreensTest.entry("Alice", "5551234");
        ActionStorage stored = entry.getAction().getStorage();
        stored.properties.callsStatusBarTimeOutEnabled.set(true);
        stored.properties.callsStatusBarTimeOutValue.set(3 * 60 * 60 * 1000L);
        stored.save();
        EntrySetupActivity edit = Robolectric.buildActivity(EntrySetupActivity.class,
                EntrySetupActivity.newEditIntent(entry._id)).setup().get();
        idle(1000);
        // the calls' status bar settings open in dialogs, the time-out's slider last
        tap(edit.getWindow().getDecorView(), R.id.prefNotifyCalls);
        tap(dialogView(), R.id.prefNotifyCallsStatusBar);
        tap(dialogView(), R.id.prefNotifyCallsStatusBarTimeOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        byText(edit, edit.getString(R.string.done)).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(Long.valueOf(3 * 60 * 60 * 1000L), entry.getAction().getProperties().callsStatusBarTimeOutValue.get());
    }

    @Test
    public void anImagePreferenceWithoutEntriesOpensAnEmptyList() throws Exception {
        Screens.freshDevice();
        EntrySetupActivity a = Robolectric.buildActivity(EntrySetupActivity.class, EntrySetupActivity.newIntent()).setup().get();
        // made in code, with no android:entries: a tap opens the picker with no images
        new MetaImageResPreference(a).getChildAt(0).performClick();
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void numberFromTheLogsSurvivesRecreation() throws Exception {
        Screens.freshDevice();
        // recreated, e.g. after a rotation: the unsaved entry left nothing in the saved state
        EntrySetupActivity a = Robolectric.buildActivity(EntrySetupActivity.class,
                EntrySetupActivity.newLinkFromNumberIntent("5551234")).setup(new Bundle()).get();
        idle(1000);
        assertEquals(1, a.entry.getNumbers().size());
    }

    @Test
    public void contactFromThePhoneBookIsLinkedAndKept() throws Exception {
        Screens.freshDevice();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "Erin");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "5551005");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        int contactId;
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            contactId = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));
        }

        EntrySetupActivity a = Robolectric.buildActivity(EntrySetupActivity.class,
                EntrySetupActivity.newLinkFromContactIntent(contactId)).setup().get();
        idle(100);
        // the phone book's copy stays
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        View root = a.getWindow().getDecorView();
        assertEquals("Erin", ((TextView) root.findViewById(R.id.nameText)).getText().toString());
        byText(a, a.getString(R.string.done)).performClick();
        idle(1000);
        byText(a, a.getString(R.string.done)).performClick();
        idleUntil(a::isFinishing);
        Entry entry = FirewallDb.getInstance().entries.find(e -> "Erin".equals(((Entry) e).getDisplayName()));
        assertTrue(entry.hasNumber("5551005"));
        assertEquals(contactId, entry.picturePBId);
    }
}
