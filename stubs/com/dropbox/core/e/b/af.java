// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the write mode of an upload.
package com.dropbox.core.e.b;

public enum af {
    /** Overwrite. */
    b
}
