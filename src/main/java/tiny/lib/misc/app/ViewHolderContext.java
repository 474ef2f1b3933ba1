/*
 * Supplies a context, an optional title, and the inflater and context to use for a given view.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

public interface ViewHolderContext<T>
{
    Context getContext();

    @Nullable
    CharSequence getTitle();

    LayoutInflater inflaterOf(View view);

    Context contextOf(View view);
}
