// Stand-in for Google Drive (REST v2 client names) with a local folder standing in for the cloud: the access scopes.
package com.google.api.services.drive;

public final class DriveScopes {

    /** Files that the app created or opened. */
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
}
