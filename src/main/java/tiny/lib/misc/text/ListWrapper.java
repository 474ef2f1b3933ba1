/*
 * Exposes an existing List through the read-only ReadOnlyList contract and hands element access,
 * size and search to it. The list is held by reference, so later changes to it show through.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;

import java.util.List;

@SuppressWarnings("ClassNameSameAsAncestorName")
public final class ListWrapper<E> extends ReadOnlyList<E>
{
    private List<E> items;

    public ListWrapper(final List<E> items)
    {
        this.items = items;
    }

    public final @NonNull E get(final int index)
    {
        return items.get(index);
    }

    protected final int computeSize()
    {
        return items.size();
    }

    @SuppressWarnings({"SuspiciousMethodCalls", "OverridesJavaxInjectableMethod"})
    @Override public final int indexOf(final Object object)
    {
        return items.indexOf(object);
    }

}
