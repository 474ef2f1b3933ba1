package tiny.lib.rootutil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.natives.NativeUtils;
import tiny.lib.root.dex.DexSupport;

/**
 * Generic Utils class for RootUtils
 */
public final class RootUtils {

    /**
     * @return The current app_process name
     * Returns "app_process32" if the app runs with 32bit libraries on a 64bit system
     * and /system/bin/app_process32 exists.
     * Default: app_process
     */
    public static String getAppProcessName() {
        try {
            // A 32-bit app on a 64-bit system gets the 32-bit runtime so its libraries load.
            if (isApp64Bit()
                    && new File("/system/bin/app_process32").exists()) {
                return "app_process32";
            }
        } catch (Exception e) {
            // dont even log
        }
        return "app_process";
    }

    /**
     * @return TRUE: the system supports 64bit, but the app's native library dir is not a 64bit one.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean isApp64Bit() {
        try {
            // True only for 64-bit ABIs plus a native library dir not ending in "64", meaning
            // 32-bit libraries on a 64-bit system. Any failure yields false.
            return is64BitSupported() //api 21 needed
                    && !AppResources.context
                    .getPackageManager()
                    .getApplicationInfo(AppResources.context.getPackageName(), 0).nativeLibraryDir
                    .endsWith("64");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean is64BitSupported() {
        // SUPPORTED_64_BIT_ABIS exists only from API 21, so the version check must stay first to
        // short-circuit.
        return (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0);
    }

    /**
     * @param ai The applicationinfo to get the path from.
     * @return Path to the libraries, dependeing on 32bit/64bit
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getLibraryPath(ApplicationInfo ai) {
        try {
            // Only when 64-bit is supported and this dir lacks "64": e.g.
            // ".../lib/arm" becomes ".../lib/arm64:.../lib/arm".
            if (is64BitSupported() && !ai.nativeLibraryDir.endsWith("64"))
                return ai.nativeLibraryDir + "64:" + ai.nativeLibraryDir;
        } catch (Exception e) {
            // dont even log
        }

        try {
            return ai.nativeLibraryDir;
        } catch (Exception e) {
            return ai.dataDir + "/lib";
        }
    }

    /**
     * @param c The context whose package code path is used.
     * @return Class path. Includes all multi dex files.
     * Note: This will copy all multi dex classes into a cache dir.
     */
    public static String buildClassPath(Context c) {
        StringBuilder finalPath = new StringBuilder(c.getPackageCodePath());

        // Extra dex files are copied out only when DexSupport reports no support; otherwise the
        // path is just the APK.
        if (!DexSupport.isSupported()) {

            // extract other dex files and add them to class path
            try {
                File cacheDir = new File(AppResources.context.getCacheDir(), "mdex");
                cacheDir.mkdirs();

                ZipFile apk = new ZipFile(AppResources.context.getPackageCodePath());
                Enumeration<? extends ZipEntry> entries = apk.entries();

                while (entries.hasMoreElements()) {
                    try {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();

                        // classes.dex and classes1.dex are not copied; every other .dex goes to
                        // cache/mdex under its entry name.
                        if (name != null && name.endsWith(".dex") && !name.equals("classes1.dex") && !name.equals("classes.dex")) {
                            TinyLog.debugWithArgs("RootUtils", "Found multidex class: %s", new Object[]{name});
                            File output = new File(cacheDir, entry.getName());

                            InputStream in = apk.getInputStream(entry);
                            FileOutputStream os = new FileOutputStream(output);

                            byte[] buffer = new byte[8192]; //8K buffer
                            int readlen;
                            while ((readlen = in.read(buffer)) > 0) { //write the file to the desired path
                                os.write(buffer, 0, readlen);
                            }

                            os.flush();
                            os.close();

                            in.close();

                            // Copies are appended colon-separated after the APK path, in ZIP entry
                            // order.
                            finalPath.append(":").append(output.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        // A failed entry is logged and skipped, and the remaining entries are
                        // still added.
                        TinyLog.errorWithMessageAndThrowable("RootUtils", "Failed to get entry", e);
                    }
                }

                apk.close();

            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable("RootUtils", "Error parsing apk file", e);
            }
        }

        return finalPath.toString();
    }

    /**
     * This method is used to build and generate the appropriated ldLibraryPath environment
     * variable to expand the search route to other architectures.
     *
     * @return LD_LIBRARY_PATH string.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String getLdLibraryPath() {
        String ldLibraryPathFromEnvironment = System.getenv("LD_LIBRARY_PATH");
        String ldLibraryPath;
        try {
            ldLibraryPath = getLibraryPath(AppResources.context.getPackageManager().getApplicationInfo(AppResources.context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            TinyLog.errorWithThrowable("Error", e);
            ldLibraryPath = "";
        }

        // Order: app library path, inherited LD_LIBRARY_PATH if set, then system dirs. A failed
        // package lookup leaves a leading ':'.
        if (!StringUtils.isEmpty(ldLibraryPathFromEnvironment)) {
            ldLibraryPath = ldLibraryPath + ":" + ldLibraryPathFromEnvironment + ":" + getSystemLibraryPath();
        } else {
            ldLibraryPath = ldLibraryPath + ":" + getSystemLibraryPath();
        }

        return ldLibraryPath;
    }

    /**
     * This method is used to get the system library path based on device architecture, 32 or 64 bits.
     *
     * @return System lib path.
     */
    private static String getSystemLibraryPath() {
        String append;
        // The first directory listed matches the app's own bitness, so its libraries are found
        // before the other architecture's.
        if (isApp64Bit()) { // 32bit libraries on a 64bit system
            append = "/system/lib:/system/lib64";
        } else if (is64BitSupported()) { // detect for 64bit system
            append = "/system/lib64:/system/lib";
        } else {
            append = "/system/lib";
        }

        return append;
    }

    /**
     * Adjusts the own oom score
     *
     * @return TRUE if the modification was a succes
     */
    public static boolean adjustOomScore() {
        FileOutputStream oomAdj = null;
        try {
            File f = new File(String.format("/proc/%d/oom_adj", android.os.Process.myPid()));
            oomAdj = new FileOutputStream(f, false);
            // -17 is written as decimal text; the file is opened without append, replacing its
            // contents.
            oomAdj.write(Integer.toString(-17).getBytes());
            oomAdj.close();

            return true;
        } catch (Exception e) {
            Log.w("RootUtils", "adjustOom()", e);

            return false;
        } finally {
            // Covers failures before the close in the try block.
            if (oomAdj != null) {
                try {
                    oomAdj.close();
                } catch (Exception e) {
                    // dont even log
                }
            }
        }
    }

    public static final class MatchingProcessCollector
            implements NativeUtils.ProcessVisitor {
        final String pattern;
        final Map results;

        public MatchingProcessCollector(String pattern, Map results) {
            this.pattern = pattern;
            this.results = results;
        }

        /**
         * Returning true keeps the walk going; matching is a plain substring test, and a repeated pid
         * replaces its earlier entry.
         */
        @Override
        public final boolean onVisit(int pid, String cmdline) {
            // collect processes whose command line contains the pattern
            if ((cmdline != null) && (cmdline.contains(this.pattern))) {
                this.results.put(Integer.valueOf(pid), cmdline);
            }

            return true;
        }
    }
}
