package tiny.lib.phone.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.security.firewall.DeviceHost;
import tiny.lib.phone.contacts.phonebook.CursorPhoneNumber;

/**
 * Reading the phone book's numbers from the device's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceContactsTest {

    @Test
    public void phoneBookNumberReadFromTheDevice() throws Exception {
        DeviceHost.start();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "+15550100");
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        phone.put(Phone.IS_PRIMARY, 1);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);

        Cursor cursor = resolver.query(Phone.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        CursorPhoneNumber number = new CursorPhoneNumber(cursor);
        cursor.close();

        assertEquals("+15550100", number.getNumber());
        assertEquals(Phone.TYPE_MOBILE, number.type);
        assertEquals("Mobile", number.getLabel());
    }
}
