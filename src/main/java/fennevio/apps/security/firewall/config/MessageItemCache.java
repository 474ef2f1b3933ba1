package fennevio.apps.security.firewall.config;

import android.util.LruCache;

/** Parsed MMS items by their MMS uri, reachable as getInstance() and getCache(). */
public final class MessageItemCache extends LruCache<String, Object> {

	private static final class InstanceHolder {

		private static final MessageItemCache instance = new MessageItemCache();
	}

	public static MessageItemCache getInstance() {
		return InstanceHolder.instance;
	}

	public static MessageItemCache getCache() {
		return getInstance();
	}

	private MessageItemCache() {
		super(64);
	}
}
