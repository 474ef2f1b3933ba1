/*
 * Process-wide LRU cache of bitmaps with a 10 MB cap, where entries are weighed by their pixel
 * bytes rather than counted.
 */
package fennevio.apps.security.firewall.config;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/** In memory cache. Allows max 10 MB */
public final class BitmapCache extends LruCache {

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public final int sizeOf(Object key, Object entry) {

		final Bitmap bitmap = (Bitmap) entry;
		// getByteCount needs API 12. Older devices use row bytes times height, e.g. 400 × 50 =
		// 20,000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) return bitmap.getByteCount();
		else return bitmap.getRowBytes() * bitmap.getHeight();
	}

	// ==========================================================================

	private static final class InstanceHolder {

		/**
		 * The instance is created once, during holder class initialization, on the first
		 * getInstance call.
		 */
		private static final BitmapCache instance = new BitmapCache();
	}

	public static BitmapCache getInstance() {

		return InstanceHolder.instance;
	}

	// ==========================================================================

	private BitmapCache() {

		// sizeOf reports bytes, so this cap is 10,485,760 bytes.
		super(10 * 1024 * 1024);
	}
}
