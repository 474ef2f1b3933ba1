/*
 * Fixes the native library name for every subclass to "tinymisc".
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;

public abstract class MiscBase extends NativeLibrary{

	@Override
	@NonNull
	public final String getName() {
		return "tinymisc";
	}		

}
