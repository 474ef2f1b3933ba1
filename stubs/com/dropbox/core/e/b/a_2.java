// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: an upload's commit info.
package com.dropbox.core.e.b;

public final class a_2 {

    public static a_3 a(String path) {
        return new a_3(path);
    }

    /** Builder. */
    public static final class a_3 {
        final String path;
        af mode;

        a_3(String path) {
            this.path = path;
        }

        /** Sets the write mode. */
        public a_3 a(af mode) {
            this.mode = mode;
            return this;
        }
    }
}
