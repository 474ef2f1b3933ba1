// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a stream's content.
package com.google.api.client.http;

import java.io.InputStream;

public class InputStreamContent extends AbstractInputStreamContent {

    private final InputStream stream;

    public InputStreamContent(String type, InputStream stream) {
        this.stream = stream;
    }

    @Override
    public InputStream getInputStream() {
        return stream;
    }
}
