package device.providers;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Stand-in for the device's SMS provider (authority "sms"): table sms with the AOSP columns.
 * content://sms/inbox, /sent, /draft, /outbox hold the messages of that type (1-4).
 */
public class SmsProvider extends SqliteProvider {
	private static final String[] BOXES = {"inbox", "sent", "draft", "outbox"};

	public SmsProvider() {
		super("device-sms.db", "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
				+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
				+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER"
				+ " DEFAULT 0, seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)");
	}

	private static int box(Uri uri) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i].equals(first)) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	protected Target target(Uri uri) {
		Target t = byId("sms", uri);
		int box = box(uri);
		if (box == 0) {
			return t;
		}
		return t.where == null ? new Target("sms", "type=?", String.valueOf(box))
				: new Target("sms", "_id=? AND type=?", t.args[0], String.valueOf(box));
	}

	@Override
	protected String insertTable(Uri uri, ContentValues values) {
		int box = box(uri);
		if (box != 0) {
			values.put("type", box);
		}
		return "sms";
	}
}
