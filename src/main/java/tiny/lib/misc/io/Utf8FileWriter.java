package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import tiny.lib.log.TinyLog;

/**
 * File writer working in UTF8
 */

public final class Utf8FileWriter extends BufferedWriter {
    /** Utf8 charset */
    public static final Charset utf8Charset;

    /* Writer opened */
    @Nullable
    Writer writer;

    /* Output stream opened */
    @Nullable
    OutputStream outputStream;

    /* Static initializer */
    static {
        Charset res;
        try {
            // If "utf8" is unavailable, the platform default charset is used instead, so the
            // output may not be UTF-8.
            res = Charset.forName("utf8");
        } catch (UnsupportedCharsetException e) {
            TinyLog.info("Can't find UTF8 charset");
            res = Charset.defaultCharset();
        }
        utf8Charset = res;
    }

    /**
     * Constructor
     * @param writer Writer opened
     */
    private Utf8FileWriter(@NonNull Writer writer) {
        // The constructor is private, so open() is the only way to create an instance.
        super(writer);
        this.writer = writer;
    }

    /**
     * Open file
     * @param path File name
     * @return Utf8FileWriter
     * @throws FileNotFoundException If the file can't be opened for writing
     */
    @NonNull
    public static Utf8FileWriter open(@NonNull String path) throws FileNotFoundException {
        FileOutputStream fos = new FileOutputStream(path);
        OutputStreamWriter osw = new OutputStreamWriter(fos, utf8Charset);
        Utf8FileWriter res = new Utf8FileWriter(osw);
        // Keeps the underlying file stream so close() can release it even if closing the writer
        // chain fails.
        res.outputStream = fos;
        return res;
    }

    @Override
    public final void close() {
        IOException closeError = null;
        try {
            // IOExceptions from closing the buffered chain, including failed flushes, are
            // rethrown unchecked once the remaining streams are released.
            super.close();
        } catch (IOException e) {
            closeError = e;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // ignore
            }
            // Clearing the fields makes repeated close() calls skip the inner closes.
            writer = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
            outputStream = null;
        }
        if (closeError != null) {
            throw new RuntimeException("Can't close file", closeError);
        }
    }
}
