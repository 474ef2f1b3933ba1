// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the request configuration.
package com.dropbox.core;

import com.dropbox.core.a.b_2;

public final class i {

    public final String clientId;
    public final b_2 requestor;

    private i(String clientId, b_2 requestor) {
        this.clientId = clientId;
        this.requestor = requestor;
    }

    public static a_2 a(String clientId) {
        return new a_2(clientId);
    }

    /** Builder. */
    public static final class a_2 {
        private final String clientId;
        /** The transport; the default folder when left null. */
        public b_2 a;

        a_2(String clientId) {
            this.clientId = clientId;
        }

        public i a() {
            return new i(clientId, a != null ? a : new b_2(b_2.a()));
        }
    }
}
