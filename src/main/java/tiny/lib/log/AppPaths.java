package tiny.lib.log;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  Class to get paths of application data files.
 */
public final class AppPaths {

    /**
     * Returns the first word of /proc/self/cmdline, or null if it cannot be read or is empty.
     */
    private static String readProcessName() {
        FileInputStream stream = null;
        String processName = null;
        try {
            stream = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[1024];
            int len = stream.read(buffer);
            int i = 0;
            for (; i < len; i++) {
                // Stops at NUL, space, control bytes or the ':' of a process suffix; bytes above 127
                // are negative as Java bytes and also end the name.
                if (buffer[i] <= 32 || buffer[i] == ':') {
                    break;
                }
            }
            // An empty read returns -1, which leaves i at 0 and the result null.
            if (i > 0) {
                processName = new String(buffer, 0, i, "US-ASCII");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return processName;
    }

    /**
     * Returns path to application data.
     *
     * @param context pass null to not use context
     * @return path to application data folder, null if failed to retrieve
     */
    public static File getDataDirectory(@Nullable Context context) {
        File dataDir = null;
        if (context != null) {
            // The cache directory sits directly inside the app's data directory.
            dataDir = context.getCacheDir().getParentFile();
        } else {
            String processName = readProcessName();
            if (processName != null && processName.length() > 0) {
                dataDir = new File("/data/data", processName);
            }
        }
        if (dataDir == null) {
            return null;
        }
        try {
            // Returns null unless the path exists and is a directory.
            if (!dataDir.exists() || !dataDir.isDirectory()) {
                return null;
            }
        } catch (SecurityException ignored) {
            return null;
        }
        return dataDir;
    }

}
