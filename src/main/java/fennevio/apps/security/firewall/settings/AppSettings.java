package fennevio.apps.security.firewall.settings;

import fennevio.apps.security.firewall.config.Config;

/** The root flag as the wizard's root test sets it: Config's setting of the same name. */
public final class AppSettings {

	private AppSettings() {
	}

	public static void setRootRequested(boolean granted) {
		Config.setRootRequested(granted);
	}
}
