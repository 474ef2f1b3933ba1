// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: a folder listing's argument.
package com.dropbox.core.e.b;

public final class m {

    final String path;

    public m(String path) {
        this.path = path;
    }
}
