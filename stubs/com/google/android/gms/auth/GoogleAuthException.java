// Stand-in for Google sign-in (Play services auth), which cannot be had here: a failed sign-in.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
