/*
 * Wraps a BSON object as a string-keyed map and turns it into text. serialize encodes the whole
 * object as BSON bytes, then as Base64, and times the work with Stopwatch. The no-argument
 * constructor starts from an empty BasicBSONObject. The other constructor keeps the given object
 * itself, so puts are visible to its other holders.
 */
package fennevio.apps.security.firewall.action.model;

import java.util.Set;

import org.bson.BSONObject;
import org.bson.BasicBSONEncoder;
import org.bson.BasicBSONObject;
import org.bson.io.BasicOutputBuffer;

import tiny.lib.misc.text.Base64;
import tiny.lib.misc.text.Stopwatch;

public final class SerializedMap {

	private BSONObject map;

	public final Object put(String key, Object value) {

		return map.put(key, value);
	}

	public final Set<String> keySet() {

		return map.keySet();
	}

	public final boolean containsField(String key) {

		return map.containsField(key);
	}

	/**
	 * The stored value, or def when the key is absent.
	 */
	public final Object get(String key, Object def) {

		// containsField is checked first, so a key stored with a null value returns null, not def.
		return map.containsField(key) ? map.get(key) : def;
	}

	public final Object get(String key) {

		return map.get(key);
	}

	public final boolean containsKey(String key) {

		return map.containsField(key);
	}

	public final String serialize() {

		Stopwatch.start();
		final BasicBSONEncoder writer = new BasicBSONEncoder();
		try {
			final BasicOutputBuffer buffer = new BasicOutputBuffer();
			writer.set(buffer);
			{
				writer.putObject(map);
				writer.done();
			}

			return Base64.encode(buffer.toByteArray());
		} finally {
			// The elapsed time is logged even when encoding throws.
			Stopwatch.logElapsed("SerializedMap: serialized");
		}
	}

	// ==========================================================================

	public SerializedMap(BSONObject map) {

		this.map = map;
	}

	public SerializedMap() {

		this.map = new BasicBSONObject();
	}
}
