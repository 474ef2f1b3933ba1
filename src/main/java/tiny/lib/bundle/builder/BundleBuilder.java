/*
 * Builds a Bundle by chaining add calls, each putting one value and returning this; read the
 * public bundle field afterwards.
 */
package tiny.lib.bundle.builder;

import android.os.Bundle;

public final class BundleBuilder {

	public Bundle bundle;

	public BundleBuilder() {
		this.bundle = new Bundle();
	}

	public final BundleBuilder addString(final String key, final String value) {
		bundle.putString(key, value);
		return this;
	}

	public final BundleBuilder addInt(final String key, final int value) {
		bundle.putInt(key, value);
		return this;
	}

}
