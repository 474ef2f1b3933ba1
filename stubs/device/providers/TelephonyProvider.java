package device.providers;

import android.net.Uri;

/**
 * Stand-in for the device's telephony provider (authority "telephony"): table carriers with the
 * AOSP APN columns; content://telephony/carriers[/id], and content://telephony/carriers/preferapn
 * the preferred APN (the row marked current).
 */
public class TelephonyProvider extends SqliteProvider {

	public TelephonyProvider() {
		super("device-telephony.db", "CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " numeric TEXT, mcc TEXT, mnc TEXT, apn TEXT, user TEXT, password TEXT, proxy TEXT, port TEXT,"
				+ " mmsc TEXT, mmsproxy TEXT, mmsport TEXT, type TEXT, current INTEGER DEFAULT 0)");
	}

	@Override
	protected Target target(Uri uri) {
		return "preferapn".equals(uri.getLastPathSegment()) ? new Target("carriers", "current=1") : byId("carriers", uri);
	}
}
