// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a request factory.
package com.google.api.client.http;

public class HttpRequestFactory {

    public HttpRequest buildGetRequest(GenericUrl url) {
        return new HttpRequest(url);
    }
}
