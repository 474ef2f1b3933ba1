/*
 * Creates one shared client from the token and id passed on the first call, then returns that same
 * instance on every later call, ignoring any later arguments.
 */
package tiny.lib.sync.client;

import com.dropbox.core.a.b_2;
import com.dropbox.core.e.a_2;
import com.dropbox.core.i;

/**
 * Provides Dropbox client
 */
public final class DropboxClientProvider {

    private static a_2 client;

    /**
     * Get existing or new client
     */
    public static a_2 getClient(String token, String associatedId) {
        // The client is built only when none exists yet.
        if (DropboxClientProvider.client == null) {
            i.a_2 config = i.a(token);
            config.a = new b_2(b_2.a());
            final i dropboxConfig = config.a();
            DropboxClientProvider.client = new a_2(dropboxConfig, associatedId);
        }
        return DropboxClientProvider.client;
    }
}
