package fennevio.apps.security.firewall.action.model;

import java.util.Set;

import org.a.g;
import org.a.h;

import tiny.lib.misc.text.Base64;
import tiny.lib.misc.text.Stopwatch;

public final class SerializedMap implements org.a.d_2 {

	private org.a.d_2 map;

	@Override
	public final Object a(String key, Object value) {

		return map.a(key, value);
	}

	@Override
	public final Object a(String key) {

		return map.a(key);
	}

	@Override
	public final Set<String> keySet() {

		return map.keySet();
	}

	@Override
	public final boolean b(String key) {

		return map.b(key);
	}

	/**
	 * The stored value, or def when the key is absent.
	 */
	public final Object get(String key, Object def) {

		return map.b(key) ? map.a(key) : def;
	}

	public final Object get(String key) {

		return map.a(key);
	}

	public final boolean containsKey(String key) {

		return map.b(key);
	}

	/**
	 * Writes the whole map into a buffer and returns its bytes as Base64 text.
	 */
	public final String serialize() {

		Stopwatch.start();
		final g writer = new g();
		try {
			final org.a.a.a_2 buffer = new org.a.a.a_2();
			writer.a(buffer);
			{
				writer.a(null, map);
				writer.a();
			}

			return Base64.encode(buffer.d());
		} finally {
			Stopwatch.logElapsed("SerializedMap: serialized");
			writer.a();
		}
	}

	// ==========================================================================

	public SerializedMap(org.a.d_2 map) {

		// Kept by reference, not copied, so changes made through either side reach the same map.
		this.map = map;
	}

	public SerializedMap() {

		this.map = new h();
	}
}
