/*
 * Collection whose items map to integer keys and back again.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface IndexedCollection<T> extends Collection<T>
{
    @NonNull
    T itemForKey(int key);

    int keyOf(T object);
}
