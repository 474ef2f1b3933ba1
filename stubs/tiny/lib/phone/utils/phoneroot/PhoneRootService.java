package tiny.lib.phone.utils.phoneroot;

import tiny.lib.log.TinyLog;

/**
 * Stand-in for the system-side phone root service that the app subscribes to besides the phone
 * daemon. No such service runs on this device: it reports version 0 and a subscription reaches
 * nobody; both are logged.
 */
public final class PhoneRootService {

	public static final class Holder {
		public static final PhoneRootService INSTANCE = new PhoneRootService();

		private Holder() {
		}
	}

	public int getVersion2() {
		return 0;
	}

	public void subscribe(final int uid, final String packageName) {
		TinyLog.infoWithArgs("PhoneRootService", "subscribe(%s, %s): no phone root service", uid, packageName);
	}
}
