// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a file's metadata.
package com.google.api.services.drive.model;

import java.util.List;

public class File {

    private String id;
    private String title;
    private String description;
    private String mimeType;
    private List<ParentReference> parents;
    private String downloadUrl;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public File setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public File setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public List<ParentReference> getParents() {
        return parents;
    }

    public File setParents(List<ParentReference> parents) {
        this.parents = parents;
        return this;
    }

    /** A URL of the content; null for a folder. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public File setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
