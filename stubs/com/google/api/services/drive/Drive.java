// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: the client.
// Each file's content is kept under its id, and its metadata in the folder's index (index.json).
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Drive {

    /** Setting (a system property) that points the stand-in cloud folder elsewhere. */
    public static final String FOLDER_PROPERTY = "gdrive.stand_in.folder";

    private final HttpTransport transport;
    private final java.io.File root;

    private Drive(HttpTransport transport, java.io.File root) {
        this.transport = transport;
        this.root = root;
    }

    public Files files() {
        return new Files();
    }

    public HttpRequestFactory getRequestFactory() {
        return transport.createRequestFactory();
    }

    public static class Builder {

        private final HttpTransport transport;
        private final GoogleAccountCredential credential;

        public Builder(HttpTransport transport, GsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.transport = transport;
            this.credential = credential;
        }

        /** A client of the setting's folder, or of "gdrive" under the app's files. */
        public Drive build() {
            final String folder = System.getProperty(FOLDER_PROPERTY);
            return new Drive(transport, folder != null ? new java.io.File(folder)
                    : new java.io.File(credential.context.getFilesDir(), "gdrive"));
        }
    }

    /** A request, run by execute(). */
    public interface Request<T> {
        T execute() throws IOException;
    }

    public class Files {

        public List list() {
            return new List();
        }

        public Request<File> get(final String id) {
            return new Request<File>() {
                @Override
                public File execute() throws IOException {
                    synchronized (Drive.this) {
                        return toFile(find(readIndex(), id));
                    }
                }
            };
        }

        /** Creates a file with this content. */
        public Request<File> insert(final File metadata, final AbstractInputStreamContent content) {
            return new Request<File>() {
                @Override
                public File execute() throws IOException {
                    synchronized (Drive.this) {
                        final JSONArray index = readIndex();
                        final JSONObject entry = put(new JSONObject(), "id", UUID.randomUUID().toString());
                        apply(entry, metadata);
                        final java.util.List<ParentReference> parents = metadata.getParents();
                        if (parents != null && !parents.isEmpty()) {
                            put(entry, "parentId", parents.get(0).getId());
                        }
                        if (content != null) {
                            write(entry.optString("id"), content);
                        }
                        index.put(entry);
                        writeIndex(index);
                        return toFile(entry);
                    }
                }
            };
        }

        /** Creates an entry with no content, such as a folder. */
        public Request<File> insert(File metadata) {
            return insert(metadata, null);
        }

        /** Replaces the content and the metadata given. */
        public Request<File> update(final String id, final File metadata, final AbstractInputStreamContent content) {
            return new Request<File>() {
                @Override
                public File execute() throws IOException {
                    synchronized (Drive.this) {
                        final JSONArray index = readIndex();
                        final JSONObject entry = find(index, id);
                        apply(entry, metadata);
                        write(id, content);
                        writeIndex(index);
                        return toFile(entry);
                    }
                }
            };
        }

        public class List implements Request<FileList> {

            private String pageToken;

            /** Every file, in one page. */
            @Override
            public FileList execute() throws IOException {
                synchronized (Drive.this) {
                    final JSONArray index = readIndex();
                    final java.util.List<File> items = new ArrayList<>();
                    for (int i = 0; i < index.length(); i++) {
                        items.add(toFile(index.optJSONObject(i)));
                    }
                    return new FileList(Collections.unmodifiableList(items));
                }
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public String getPageToken() {
                return pageToken;
            }
        }
    }

    private java.io.File indexFile() {
        return new java.io.File(root, "index.json");
    }

    private JSONArray readIndex() throws IOException {
        final java.io.File file = indexFile();
        if (!file.exists()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Broken index", e);
        }
    }

    private void writeIndex(JSONArray index) throws IOException {
        root.mkdirs();
        java.nio.file.Files.write(indexFile().toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject find(JSONArray index, String id) throws IOException {
        for (int i = 0; i < index.length(); i++) {
            final JSONObject entry = index.optJSONObject(i);
            if (entry.optString("id").equals(id)) {
                return entry;
            }
        }
        throw new IOException("404 File not found: " + id);
    }

    private static JSONObject put(JSONObject entry, String key, String value) {
        try {
            return entry.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void apply(JSONObject entry, File metadata) {
        put(entry, "title", metadata.getTitle());
        put(entry, "description", metadata.getDescription());
        put(entry, "mimeType", metadata.getMimeType());
    }

    private void write(String id, AbstractInputStreamContent content) throws IOException {
        root.mkdirs();
        try (InputStream in = content.getInputStream();
             OutputStream out = new FileOutputStream(new java.io.File(root, id))) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private File toFile(JSONObject entry) {
        final String id = entry.optString("id");
        final java.io.File content = new java.io.File(root, id);
        final File file = new File().setId(id)
                .setTitle(entry.optString("title", null))
                .setDescription(entry.optString("description", null))
                .setMimeType(entry.optString("mimeType", null))
                .setDownloadUrl(content.exists() ? content.toURI().toString() : null);
        if (entry.has("parentId")) {
            file.setParents(Collections.singletonList(new ParentReference().setId(entry.optString("parentId"))));
        }
        return file;
    }
}
