// Stand-in for Google sign-in (Play services auth), which cannot be had here: the account chooser, answering at once with the local account.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountChooserActivity extends Activity {

    public static final String LOCAL_ACCOUNT = "local@device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("authAccount", LOCAL_ACCOUNT));
        finish();
    }
}
