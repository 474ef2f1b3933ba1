// Stand-in for an obfuscated BSON library's document interface (org.a.d_2); its names are those its callers use.
package org.a;

import java.util.Set;

/** A BSON document: a(key, value) puts, a(key) gets, b(key) tells whether the key is there. */
public interface d_2 {

    Object a(String key, Object value);

    Object a(String key);

    boolean b(String key);

    Set<String> keySet();
}
