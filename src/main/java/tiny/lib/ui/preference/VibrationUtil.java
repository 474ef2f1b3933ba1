package tiny.lib.ui.preference;

import android.content.Context;
import android.os.Vibrator;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.vibration.VibrationSpec;

public final class VibrationUtil {

	/**
	 * Emit vibration using string specification
	 * 
	 * @param context context
	 * @param spec builder specification string
	 */
	public static void vibrate(Context context, String spec) {
		
		// A null or empty spec returns without asking for the vibrator service.
		if (spec == null || spec.length() == 0) {

			return;
		}
		
		VibrationUtil.vibrate(context, new VibrationSpec(spec));
	}
	
	/**
	 * Emit vibration using given specification
	 * 
	 * @param context context
	 * @param spec vibration specification
	 */
	public static void vibrate(Context context, VibrationSpec spec) {
		
		final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		if (v == null) {
			
			TinyLog.warn("Can't get Vibrator service");
			return;
		}
		
		TinyLog.debug("Vibrating '%s'", spec);
		final long[] pattern = spec.buildTimings();
		
		// A spec that yields no timings plays nothing.
		if (pattern == null || pattern.length == 0) {
			
			return;
		}
		
		// Repeat index -1 plays the pattern once instead of looping.
		v.vibrate(pattern, -1);
	}
}
