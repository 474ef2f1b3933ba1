/*
 * Exposes a MetaPreference's value as a String; reading and writing both go through the inherited
 * value.
 */
package fennevio.apps.security.firewall.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import tiny.lib.misc.app.holder.ScopedHolder;
import tiny.lib.ui.preference.meta.MetaPreference;

public class MetaStringPreference extends MetaPreference implements ScopedHolder {
	public MetaStringPreference(Context context) {
		super(context);
	}

	public MetaStringPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetaStringPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The cast throws ClassCastException if the stored value is not a String; a null value is
	 * returned as null.
	 */
	public String getString() {
		return (String) super.getValue();
	}

	public void setString(String value) {
		setValue(value);
	}
}
