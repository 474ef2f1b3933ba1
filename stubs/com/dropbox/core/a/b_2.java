// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the request transport, which here reads and writes that folder.
package com.dropbox.core.a;

import java.io.File;

import tiny.lib.misc.app2.AppResources;

public final class b_2 {

    /** Setting (a system property) that points the stand-in cloud folder elsewhere. */
    public static final String FOLDER_PROPERTY = "dropbox.stand_in.folder";

    public final File root;

    public b_2(File root) {
        this.root = root;
    }

    /** The stand-in cloud folder: the setting's, or "dropbox" under the app's files. */
    public static File a() {
        final String folder = System.getProperty(FOLDER_PROPERTY);
        return folder != null ? new File(folder) : new File(AppResources.context.getFilesDir(), "dropbox");
    }
}
