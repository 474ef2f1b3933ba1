// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: the transport; requests read the local folder's files by their URLs.
package com.google.api.client.http;

public class HttpTransport {

    public HttpRequestFactory createRequestFactory() {
        return new HttpRequestFactory();
    }
}
