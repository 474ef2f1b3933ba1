// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the SDK's checked exception.
package com.dropbox.core;

public class g extends Exception {

    public g(String message) {
        super(message);
    }
}
