// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a GET request, opening its URL.
package com.google.api.client.http;

import java.io.IOException;
import java.net.URL;

public class HttpRequest {

    private final GenericUrl url;

    HttpRequest(GenericUrl url) {
        this.url = url;
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(new URL(url.url).openStream());
    }
}
