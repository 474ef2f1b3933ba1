// Stand-in for Google sign-in (Play services auth), which cannot be had here: the account credential. Its account chooser answers with a local account,
// and a token is given once an account is selected.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;

import java.util.Collection;

public class GoogleAccountCredential {

    public final Context context;
    private String accountName;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    /** Starts the account chooser, which answers RESULT_OK with the account in "authAccount". */
    public Intent newChooseAccountIntent() {
        return new Intent(context, AccountChooserActivity.class);
    }

    public void setSelectedAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getToken() throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        return "local-" + accountName;
    }
}
