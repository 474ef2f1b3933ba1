// Stand-in for an obfuscated BSON library's decoder (org.a.f): a thin name over org.bson.BasicBSONDecoder.
package org.a;

import org.bson.BSONObject;
import org.bson.BasicBSONCallback;
import org.bson.BasicBSONDecoder;

public class f extends BasicBSONDecoder {

    /** Reads one document from its BSON bytes. */
    public d_2 a(byte[] bytes) {
        final BasicBSONCallback callback = new BasicBSONCallback() {
            @Override
            public BSONObject create() {
                return new h();
            }
        };
        decode(bytes, callback);
        return (d_2) callback.get();
    }
}
