// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a page of the file list.
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {

    private final List<File> items;

    public FileList(List<File> items) {
        this.items = items;
    }

    public List<File> getItems() {
        return items;
    }

    /** Everything comes in one page. */
    public String getNextPageToken() {
        return null;
    }
}
