package fennevio.apps.security.firewall.config;

public final class FirewallLevels {
	/**
	 * Each name holds its matching integer, 0 to 3.
	 */
	public static int zero = 0, one = 1, two = 2, three = 3;

	/** One-shot showcase ids of the contacts list; the logs' swipe showcase uses 4. */
	public static final int ADD_CONTACT_SHOWCASE = 2, SWIPE_CONTACT_SHOWCASE = 3;
}
