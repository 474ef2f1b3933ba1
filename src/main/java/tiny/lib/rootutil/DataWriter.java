package tiny.lib.rootutil;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Data writer
 * A DataOutputStream over the given OutputStream
 */
public final class DataWriter extends DataOutputStream {

    /**
     * @param out Stream to write
     */
    public DataWriter(OutputStream out) {
        // Writes go to the given stream in DataOutputStream's big-endian encoding.
        super(out);
    }

}
