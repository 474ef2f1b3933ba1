// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: a download's argument.
package com.dropbox.core.e.b;

public final class e {

    final String path;

    public e(String path) {
        this.path = path;
    }
}
