package tiny.lib.misc.collections.stack;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list used as a stack: add pushes, pop takes the element added last. count is the number of
 * elements, kept in step with the list.
 */
public class ClassStack<T> extends ArrayList<T>
{
	public int count;

	@Override
	public boolean add(T item)
	{
		super.add(item);
		count = size();
		return true;
	}

	@Override
	public void add(int index, T item)
	{
		super.add(index, item);
		count = size();
	}

	@Override
	public T remove(int index)
	{
		T item = super.remove(index);
		count = size();
		return item;
	}

	@Override
	public boolean remove(Object item)
	{
		boolean changed = super.remove(item);
		count = size();
		return changed;
	}

	@Override
	public boolean addAll(Collection<? extends T> items)
	{
		boolean changed = super.addAll(items);
		count = size();
		return changed;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> items)
	{
		boolean changed = super.addAll(index, items);
		count = size();
		return changed;
	}

	@Override
	public boolean removeAll(Collection<?> items)
	{
		boolean changed = super.removeAll(items);
		count = size();
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> items)
	{
		boolean changed = super.retainAll(items);
		count = size();
		return changed;
	}

	@Override
	public void clear()
	{
		super.clear();
		count = 0;
	}

	/**
	 * Removes and returns the element added last.
	 */
	public T pop()
	{
		return remove(size() - 1);
	}
}
