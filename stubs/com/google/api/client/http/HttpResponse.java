// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a response.
package com.google.api.client.http;

import java.io.InputStream;

public class HttpResponse {

    private final InputStream content;

    HttpResponse(InputStream content) {
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }
}
