/*
 * Supplies item views for a list: creates a view for an item, binds an item to a view with its
 * position and group and child indices, and reports view types and the item count.
 */
package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface ItemProvider<T>
{
    @NonNull
    View createView(@NonNull ViewHolderContext<T> viewContext, T item,
        @Nullable ViewGroup viewGroup, int viewGroupState);

    void bindView(@NonNull ViewHolderContext<T> rootContext, @NonNull T item, int position,
        @NonNull View view, int groupPos, int childPos);

    int getItemViewType(@NonNull T item);

    public int getItemCount();
}
