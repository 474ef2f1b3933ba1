package tiny.lib.misc.support.lookup;

import android.support.annotation.Nullable;

import java.util.HashMap;

/**
 * Turns keys into values through resolve and keeps each result, so later lookups of the same
 * key are answered without resolving again.
 */
public abstract class Resolver {

	private final HashMap<Object, Object> cache = new HashMap<>();

	@Nullable
	public abstract Object resolve(Object key);

	/**
	 * The cached value for key, resolved and cached on first use.
	 */
	@Nullable
	public Object lookup(Object key) {
		synchronized (cache) {
			if (cache.containsKey(key)) {
				return cache.get(key);
			}
		}
		Object value = resolve(key);
		synchronized (cache) {
			cache.put(key, value);
		}
		return value;
	}
}
