package tiny.lib.misc.collections.stack;

import java.util.ArrayList;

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
