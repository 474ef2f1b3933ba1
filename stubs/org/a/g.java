// Stand-in for an obfuscated BSON library's encoder (org.a.g): a thin name over org.bson.BasicBSONEncoder.
package org.a;

import org.bson.BSONObject;
import org.bson.BasicBSONObject;
import org.bson.BasicBSONEncoder;

public class g extends BasicBSONEncoder {

    /** Writes into this buffer from now on. */
    public void a(org.a.a.a_2 buffer) {
        set(buffer);
    }

    /** Writes a document; a null name writes it as the top-level document. */
    public int a(String name, d_2 document) {
        final BSONObject bson;
        if (document instanceof BSONObject) {
            bson = (BSONObject) document;
        } else {
            bson = new BasicBSONObject();
            for (String key : document.keySet()) {
                bson.put(key, document.a(key));
            }
        }
        return putObject(name, bson);
    }

    /** Ends the writing; calling it again does nothing more. */
    public void a() {
        if (getBsonWriter() != null) {
            done();
        }
    }
}
