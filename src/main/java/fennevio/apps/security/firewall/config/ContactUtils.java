package fennevio.apps.security.firewall.config;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import fennevio.apps.security.firewall.contacts.mms.MmsLogImporter;
import fennevio.apps.security.firewall.db.objects.Entry;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.entries.CallLogEntry;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.phone.utils.PhoneBookUtils;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorFactory;
import tiny.lib.sorm.cursor.Queries;

/** The app's work on the phone's own contacts, call log and messages. */
public final class ContactUtils {

	private static Contact self;

	private ContactUtils() {
	}

	/** A number in the form the app shows and compares. */
	public static String normalizeNumber(String number) {
		return NumberUtils.format(number);
	}

	/** The phone's MMS, each as an importer into the app's private store. */
	public static ClosableCollection<MmsLogImporter> queryMms() {
		return Queries.createCursorList(new CursorFactory<MmsLogImporter>() {
			@Override
			public Cursor newCursor() {
				return PhoneBookUtils.getMmsAllCursor();
			}

			@Override
			public MmsLogImporter newInstance(Cursor cursor) {
				return new MmsLogImporter(cursor);
			}
		});
	}

	/** Deletes these calls from the phone's call log. */
	public static void deleteCallLogs(List<CallLogEntry> calls) {
		for (CallLogEntry call : calls) {
			AppResources.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
					new String[]{Integer.toString(call.getId())});
		}
	}

	/** Deletes these messages from the phone's SMS store. */
	public static void deleteSmsLogs(List<SmsLogEntry> messages) {
		for (SmsLogEntry sms : messages) {
			AppResources.context.getContentResolver().delete(PhoneBookUtils.ContentUris2.SmsUris.contentUri, "_id=?",
					new String[]{Integer.toString(sms.getId())});
		}
	}

	public static void dialNumber(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
	}

	/** Writes an entry back to the phone book as a new contact with its name and numbers. */
	public static void exportToContacts(Entry entry) {
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, entry.pbAccountType)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, entry.pbAccountName).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getDisplayName()).build());
		for (PhoneNumberEntry number : entry.getNumbers()) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number.getNumber())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}
		try {
			AppResources.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			TinyLog.warnWithThrowable("ContactUtils.exportToContacts()", e);
		}
	}

	/** The phone owner's own contact, shown on outgoing rows; null when the phone has none. */
	public static Contact getSelfContact() {
		if (self == null)
			self = PhoneBookUtils.getSelfContact();
		return self;
	}
}
