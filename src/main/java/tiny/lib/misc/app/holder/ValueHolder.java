/*
 * Holds one untyped value, and getValue returns it as whatever type the caller expects.
 */
package tiny.lib.misc.app.holder;

import android.support.annotation.NonNull;

public interface ValueHolder
{
    void setValue(Object value);

    @NonNull
    <T>
    T getValue();
}
