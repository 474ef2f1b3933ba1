// Stand-in for an obfuscated BSON library's document (org.a.h): a thin name over org.bson.BasicBSONObject.
package org.a;

import org.bson.BasicBSONObject;

public class h extends BasicBSONObject implements d_2 {

    @Override
    public Object a(String key, Object value) {
        return put(key, value);
    }

    @Override
    public Object a(String key) {
        return get(key);
    }

    @Override
    public boolean b(String key) {
        return containsField(key);
    }
}
