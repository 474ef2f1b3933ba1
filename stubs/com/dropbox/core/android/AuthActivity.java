// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the sign-in screen. It answers at once with a local account's token (in its
// result Intent a) and finishes.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {

    private static final String EXTRA_KEY = "key";

    /** The last sign-in's result; null until one answers. */
    public static Intent a;

    /** Whether sign-in can start: it needs the app key. */
    public static boolean a(Context context, String key) {
        return key != null && !key.isEmpty();
    }

    /** The Intent that starts sign-in. */
    public static Intent a(Context context, String key, String host, String apiType) {
        return new Intent(context, AuthActivity.class).putExtra(EXTRA_KEY, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String key = getIntent().getStringExtra(EXTRA_KEY);
        a = new Intent()
                .putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "local-" + key)
                .putExtra("UID", "local");
        finish();
    }
}
