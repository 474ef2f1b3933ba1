// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: a file's parent folder.
package com.google.api.services.drive.model;

public class ParentReference {

    private String id;

    public String getId() {
        return id;
    }

    public ParentReference setId(String id) {
        this.id = id;
        return this;
    }
}
