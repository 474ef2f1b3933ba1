// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the client; the token only names the account, whose files are the folder's.
package com.dropbox.core.e;

import com.dropbox.core.i;

public final class a_2 {

    /** The files API. */
    public final com.dropbox.core.e.b.b_2 b;
    public final String accessToken;

    public a_2(i config, String accessToken) {
        this.accessToken = accessToken;
        b = new com.dropbox.core.e.b.b_2(config.requestor.root);
    }
}
