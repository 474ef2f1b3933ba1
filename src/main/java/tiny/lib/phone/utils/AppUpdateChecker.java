/*
 * Compares installed packages against a fixed table of minimum version codes. A package counts as
 * outdated when it is installed, has application info and its versionCode is below the table
 * value; packages that are not installed throw inside the lookup and are skipped.
 * getOutdatedPackages collects all such packages, hasOutdatedPackages stops at the first, and
 * showUpdateIfOutdated starts an activity only when the latter is true. AppResources.context must
 * be set before any of them run.
 */
package tiny.lib.phone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.MarketLauncher;

public  final class AppUpdateChecker
{
    /**
     * Filled once by the static block and only read afterwards; HashMap iteration gives results in
     * no set order.
     */
    private static Map<String, Integer> requiredVersions = new HashMap<String, Integer>();

    static
    {
        requiredVersions.put("fennevio.apps.rootcallblocker.pro", encodeVersion(2, 2));
        requiredVersions.put("fennevio.apps.rootcallblocker.beta", encodeVersion(2, 2));
        requiredVersions.put("fennevio.apps.ussd.widget.lite", encodeVersion(1, 4));
        requiredVersions.put("fennevio.apps.ussd.widget.pro", encodeVersion(1, 4));
        requiredVersions.put("fennevio.apps.vibralert.lite", encodeVersion(1, 6));
        requiredVersions.put("fennevio.apps.vibralert.pro", encodeVersion(1, 6));
        requiredVersions.put("fennevio.apps.security.firewall", encodeVersion(1, 2));
        requiredVersions.put("fennevio.apps.blacklist", encodeVersion(1, 7));
    }

    /**
     * Packs a major/minor version pair into a version code.
     */
    private static int encodeVersion(int major, int minor)
    {
        // Major fills the digits from ten million up and minor those from ten thousand up, so
        // encodeVersion(2, 2) = 20,000,000 + 20,000 = 20,020,000. A minor of 1000 or more spills
        // into the major digits.
        int result = 0;
        result += 10000000 * major;
        result += 10000 * minor;
        return result;
    }

    public static List<PackageInfo> getOutdatedPackages()
    {
        List<PackageInfo> outdated = null;
        for (String packageName : requiredVersions.keySet())
        {
            try
            {
                PackageInfo info = AppResources.context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null && info.versionCode < requiredVersions.get(packageName) && info.applicationInfo != null)
                {
                    if (outdated == null)
                        outdated = new ArrayList<PackageInfo>();

                    outdated.add(info);
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }

        // When nothing is outdated the list is never allocated and the immutable
        // Collections.emptyList is returned, so callers must not add to the result.
        return outdated == null ? Collections.<PackageInfo> emptyList() : outdated;
    }

    public static boolean hasOutdatedPackages()
    {
        for (String packageName : requiredVersions.keySet())
        {
            try
            {
                PackageInfo info = AppResources.context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null && info.versionCode < requiredVersions.get(packageName) && info.applicationInfo != null)
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }

        return false;
    }

    public static void showUpdateIfOutdated(Context context)
    {
        if (hasOutdatedPackages())
        {
            context.startActivity(MarketLauncher.createIntent(VersionsActivity.class));
        }
    }
}
