// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: a download's result.
package com.dropbox.core;

import java.io.InputStream;

public final class f {

    /** The content. */
    public final InputStream a;
    /** Whether the download is closed. */
    public boolean b;

    public f(InputStream content) {
        a = content;
    }
}
