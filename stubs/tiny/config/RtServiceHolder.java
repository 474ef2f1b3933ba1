package tiny.config;

import android.support.annotation.Nullable;

/**
 * Stand-in for the holder of the root daemon runtime's service (that host runs only on a rooted
 * device): no runtime service is present here, so getService answers null.
 */
public final class RtServiceHolder {
	private static final RtServiceHolder instance = new RtServiceHolder();

	private RtServiceHolder() {
	}

	public static RtServiceHolder getInstance() {
		return instance;
	}

	@Nullable
	public ConsentGate getService() {
		return null;
	}
}
