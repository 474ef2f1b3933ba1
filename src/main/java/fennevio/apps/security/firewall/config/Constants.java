package fennevio.apps.security.firewall.config;

public final class Constants {

	/** "No entry id": the same value as FirewallLevels.zero, which the screens test. */
	public static final int NO_ID = 0;

	private Constants() {
	}
}
