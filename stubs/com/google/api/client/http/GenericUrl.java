// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a URL.
package com.google.api.client.http;

public class GenericUrl {

    final String url;

    public GenericUrl(String url) {
        this.url = url;
    }
}
