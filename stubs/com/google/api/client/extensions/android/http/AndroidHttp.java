// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: the transport.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public final class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
