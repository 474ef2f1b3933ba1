// Stand-in for the Dropbox SDK (com.dropbox.core, obfuscated build; the served SDK has other names) with a local
// folder standing in for the cloud: the files API over the folder.
package com.dropbox.core.e.b;

import com.dropbox.core.f;
import com.dropbox.core.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class b_2 {

    final File root;

    public b_2(File root) {
        this.root = root;
    }

    /** The folder's file for a path such as "/name". */
    File fileOf(String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    /** Downloads a file; g when it isn't there. */
    public f a(e arg, List<?> headers) throws g {
        try {
            return new f(new FileInputStream(fileOf(arg.path)));
        } catch (FileNotFoundException ex) {
            throw new g("Not found: " + arg.path);
        }
    }

    /** Lists a folder; g when it isn't one (the root counts as an empty folder until a file lands). */
    public ListFolderResult a(m arg) throws g {
        final File dir = fileOf(arg.path);
        final String[] names = dir.list();
        if (names == null && !dir.equals(fileOf("/"))) {
            throw new g("Not a folder: " + arg.path);
        }
        final List<String> entries = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                entries.add(name);
            }
        }
        return new ListFolderResult(entries);
    }

    /** Writes the stream to the path, replacing what was there. */
    void upload(String path, InputStream in) throws IOException {
        final File target = fileOf(path);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** A folder listing. */
    public static final class ListFolderResult {
        private final List<String> entries;

        ListFolderResult(List<String> entries) {
            this.entries = entries;
        }

        /** The names in the folder. */
        public List<String> a() {
            return entries;
        }
    }
}
