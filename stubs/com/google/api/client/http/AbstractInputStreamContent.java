// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: uploaded content.
package com.google.api.client.http;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputStreamContent {

    public abstract InputStream getInputStream() throws IOException;
}
