/*
 * A Collection that can be refilled from other data and toggled into a selection mode.
 */
package tiny.lib.misc.app;

import java.util.Collection;

public interface SelectableCollection<T> extends Collection<T>
{
	void setItems(Collection<?> data);

	void setSelectionMode(boolean flag);

	boolean isSelectionMode();
}
