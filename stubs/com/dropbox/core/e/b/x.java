// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: an upload builder.
package com.dropbox.core.e.b;

import com.dropbox.core.g;

import java.io.IOException;
import java.io.InputStream;

public final class x {

    private final b_2 files;
    /** The commit info being built. */
    public final a_2.a_3 a;

    public x(b_2 files, a_2.a_3 commitInfo) {
        this.files = files;
        a = commitInfo;
    }

    public Uploader a() {
        return new Uploader();
    }

    /** Sends the content. */
    public final class Uploader {

        /** Writes the stream to the folder; with the overwrite mode a file already there is replaced. */
        public void a(InputStream in) throws IOException, g {
            if (a.mode != af.b && files.fileOf(a.path).exists()) {
                throw new g("Conflict: " + a.path);
            }
            files.upload(a.path, in);
        }
    }
}
