package device.providers;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's mms-sms provider (authority "mms-sms"): AOSP tables threads and
 * canonical_addresses. content://mms-sms/conversations (also ?simple=true) are the threads,
 * content://mms-sms/canonical-addresses and /canonical-address/id the addresses.
 */
public class MmsSmsProvider extends SqliteProvider {

	public MmsSmsProvider() {
		super("device-mmssms.db",
				"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
						+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER"
						+ " DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
						+ " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)",
				"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
	}

	@Override
	protected Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (!path.isEmpty() && path.get(0).startsWith("canonical-address")) {
			return byId("canonical_addresses", uri);
		}
		return byId("threads", uri);
	}
}
