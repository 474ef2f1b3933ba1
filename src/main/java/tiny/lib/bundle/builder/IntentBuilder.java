/*
 * Chains int extras onto an Intent that of obtains from MarketLauncher.createIntent for a class;
 * each addExtra returns this, and the public intent field holds the result.
 */
package tiny.lib.bundle.builder;

import android.content.Intent;

import tiny.lib.misc.text.MarketLauncher;

public final class IntentBuilder {

	public Intent intent;

	public static IntentBuilder of(Class<?> clazz) {
		return new IntentBuilder(clazz);
	}

	private IntentBuilder() {
		this.intent = new Intent();
	}

	private IntentBuilder(Class<?> clazz) {
		this.intent = MarketLauncher.createIntent(clazz);
	}

	public final IntentBuilder addExtra(final String key, final int value) {
		intent.putExtra(key, value);
		return this;
	}

}
