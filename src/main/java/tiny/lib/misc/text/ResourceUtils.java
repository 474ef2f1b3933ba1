/*
 * Helpers for Android resources: converting dp to pixels, reading raw text resources, and looking
 * up resource ids by type and name. String and integer lookups fall back to a default when the
 * resource is not found. The converter and license code use the static context from AppResources.
 * The cached string lookup keeps its results in a static map for the life of the process.
 */
package tiny.lib.misc.text;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import tiny.lib.misc.app2.AppResources;

public final class ResourceUtils {
	
	/**
	 * Keyed only by resource name, so the first result is kept whatever context or default later
	 * callers pass.
	 */
	@NonNull
	private static HashMap<String, String> stringCache = new HashMap<String, String>();
	
	@NonNull
	private static HashMap<String, String> fallbackCache = new HashMap<String, String>();
	
	/**
	 * Rounds to the nearest pixel. For example, 16 dp at density 1.5 gives 24 px.
	 */
	public static int dpToPx(int dp) {
		final DisplayMetrics displayMetrics = AppResources.context.getResources().getDisplayMetrics();
		final int px = Math.round(dp * (displayMetrics.density));
		return px;
	}
	
	/**
	 * Reads the whole raw resource as UTF-8 text in chunks of 512 characters. An IOException
	 * during reading returns whatever was read so far. Null comes back only if available() throws
	 * before the builder exists.
	 */
	@Nullable
	public static String readRawText(@NonNull Context context, int resId) {
		final InputStream inputStream = context.getResources().openRawResource(resId);
		final InputStreamReader inputreader = new InputStreamReader(inputStream, Charset.forName("UTF8"));
		StringBuilder builder = null;
		try {
			// available() is only a size hint for the builder's initial capacity.
			builder = new StringBuilder(inputStream.available());
			final char[] buf = new char[512];
			int len;
			do {
				len = inputreader.read(buf);
				if (len > 0)
					builder.append(buf, 0, len);
			} while (len > 0);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputreader.close();
			} catch (IOException e) {
			}
		}
		return (builder == null) ? null : builder.toString();
	}
	
	/**
	 * Returns 0 for a null context or an unknown name, matching getIdentifier's own "not found"
	 * value.
	 */
	public static int getResourceId(@Nullable Context context, String resTypeName,String resName )    
	{
		if (context == null) return 0;
		
	   final Resources resources = context.getResources();
	   final String pkgName = context.getPackageName();
	   
	   int resId = 0;

	   if (resources != null) resId = resources.getIdentifier(resName, resTypeName, pkgName);

	   return resId;
	} 	

	/**
	 * An unknown name, or an id that cannot be loaded, returns defaultString.
	 */
	public static String getStringOrDefault(@NonNull Context context, String resName, String defaultString) {

		int id = getResourceId(context, "string", resName);
		if (id == 0) return defaultString;

		try {
			return context.getString(id);
		}	catch (Resources.NotFoundException nfe ) { 
			return defaultString;
		}
	}
	
	@NonNull
	public static String getFormattedString(@NonNull Context context, String resName, @NonNull String defaultString, Object... format) {

		int id = getResourceId(context, "string", resName);
		// An unknown name returns the default formatted, as the NotFoundException path below
		// does.
		if (id == 0) return String.format(defaultString, format);

		try {
			return context.getString(id, format);
		}	catch (Resources.NotFoundException nfe ) { 
			return String.format(defaultString, format);
		}
	}	
	
	/**
	 * "R.string.foo" resolves in the context's package. "pkg.R.string.foo" uses "pkg" as the
	 * package and skips its "R" segment. A name too short to contain both parts throws inside the
	 * try and returns 0.
	 */
	public static int getResourceIdByName(@NonNull Context context, @NonNull String name){
		
		try {
			final String[] r = name.split("\\.");
			if (r == null || r.length <= 0) return 0;
			String strPkg = null;
			int idx = 0;
			// Example: "android.R.string.ok" sets the package to "android". The index moves past
			// "R", so the type is "string" and the name is "ok".
			if (!r[0].equals("R")) {
				strPkg = r[0];
				idx++;
			} else
				strPkg = context.getPackageName();
			idx++;
			final String strType = r[idx];
			idx++;
			final String strName = r[idx];

			return context.getResources().getIdentifier(strName, strType, strPkg);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns -1 when the integer resource is not found.
	 */
	public static int getIntegerOrDefault(@NonNull Context context, String resName) {

		int id = getResourceId(context, "integer", resName);
		if (id == 0) return -1;
		else 
			return context.getResources().getInteger(id);
	}	
	
	/**
	 * Each name is resolved only once, and the default is stored in the cache as well.
	 */
	public static String getCachedString(@NonNull Context context, String resName, String defaultString)
	{
		if (!stringCache.containsKey(resName))
				stringCache.put(resName, getStringOrDefault(context, resName, defaultString));
		
		return stringCache.get(resName);
	}
}
