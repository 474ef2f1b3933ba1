/*
 * Wraps a new Bundle and chains putString and putInt calls by returning itself. The result is read
 * directly from the public bundle field, which is the same object the calls filled.
 */
package tiny.lib.misc.text;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class BundleBuilder {

    public Bundle bundle;

    @NonNull
    public final BundleBuilder addString(String literalBundleKey, String state) {
        bundle.putString(literalBundleKey, state);
        return this;
    }

    @NonNull
    public final BundleBuilder addInt(String literalBundleKey, int state) {
        bundle.putInt(literalBundleKey, state);
        return this;
    }

    public BundleBuilder() {
        bundle = new Bundle();
    }
}
