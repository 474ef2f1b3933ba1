/*
 * ItemProvider whose items can be tested against a nullable filter string under one of three
 * search modes.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Searchable<T> extends ItemProvider<T>
{
    boolean matches(@NonNull T item, @Nullable String _filter, @NonNull SearchMode searchMode);

    enum SearchMode {
        ANY,
        WORD,
        EXACT,
    }
}
