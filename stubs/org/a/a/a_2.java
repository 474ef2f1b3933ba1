// Stand-in for an obfuscated BSON library's output buffer (org.a.a.a_2): a thin name over org.bson.io.BasicOutputBuffer.
package org.a.a;

import org.bson.io.BasicOutputBuffer;

public class a_2 extends BasicOutputBuffer {

    /** The bytes written so far. */
    public byte[] d() {
        return toByteArray();
    }
}
