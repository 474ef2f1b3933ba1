package tiny.lib.rootutil;

import android.support.annotation.NonNull;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Data reader
 * A DataInputStream over the given InputStream
 */
public final class DataReader extends DataInputStream {

    /**
     * @param in Inputstream to read data from, like: a socket or process
     */
    public DataReader(@NonNull InputStream in) {
        // Reads and close go straight to the wrapped stream; this class adds no methods.
        super(in);
    }

}
