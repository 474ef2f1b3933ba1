/*
 * Reads this package's version string and display label from the package manager through the
 * static context in AppResources, which must already be set. Any failure is logged and replaced by
 * the text "unknown".
 */
package tiny.lib.misc.text;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import tiny.lib.misc.app2.AppResources;

public final class AppInfo {
	@NonNull
	public static String getVersionString() {
		final Context context = AppResources.context;
		String strVersion;
		try {
			final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For example, version name 1.2 with version code 12 yields "1.2 rev 12".
			strVersion = pi.versionName +" rev "+ pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			strVersion = "unknown";
		}
		return strVersion;
	}
	
	@NonNull
	public static String getAppLabel() {
		final Context context = AppResources.context;
		
		CharSequence textApplicationName = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The label can come from a string resource, so it is kept as a CharSequence and only
			// converted to a string at the end.
			textApplicationName = pi.applicationInfo.loadLabel(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null is left only when lookup failed, because an exception skips the assignment.
		return textApplicationName != null ? textApplicationName.toString() : "unknown";
	}	
}
