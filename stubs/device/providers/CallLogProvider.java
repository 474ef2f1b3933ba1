package device.providers;

import android.net.Uri;

/**
 * Stand-in for the device's call log provider (authority "call_log"): table calls with the AOSP
 * columns; content://call_log/calls[/id].
 */
public class CallLogProvider extends SqliteProvider {

	public CallLogProvider() {
		super("device-calllog.db", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " presentation INTEGER DEFAULT 1, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER,"
				+ " new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT,"
				+ " voicemail_uri TEXT, is_read INTEGER DEFAULT 0, geocoded_location TEXT, lookup_uri TEXT,"
				+ " matched_number TEXT, normalized_number TEXT, photo_id INTEGER DEFAULT 0, formatted_number TEXT,"
				+ " subscription_id TEXT, features INTEGER DEFAULT 0, data_usage INTEGER)");
	}

	@Override
	protected Target target(Uri uri) {
		return byId("calls", uri);
	}
}
