/*
 * List adapter over a closable collection, registering itself as listener when the collection is
 * observable and closing it when replaced. swapCollection closes the current lists, installs the
 * new one or an empty ArrayList, then redraws at once or first re-runs the current filter text,
 * showing zero items until it ends. A filterable collection gets a CursorFilter that publishes a
 * filtered collection, closing the previous filtered one but keeping the source open.
 */
package tiny.lib.sorm.cursor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ItemProvider;
import tiny.lib.misc.text.StringUtils;

/**
 * Database backed list adapter, based on ExArrayAdapter.
 */
public class CursorAdapter<T> extends ExArrayAdapter<T> implements CursorStateListener {
	private boolean filtering;
	private CursorFilter cursorFilter;

	public CursorAdapter(@NonNull Context context, @Nullable ClosableCollection<T> collection, @NonNull ItemProvider<T> itemProvider) {
		this(context, collection, 1, itemProvider, true);
	}

	public CursorAdapter(@NonNull Context context, @Nullable ClosableCollection<T> collection, @NonNull ItemProvider<T> itemProvider, byte anotherVersion) {
		// Differs from the three-argument constructor only by passing checkType 2; the byte value
		// is never read.
		this(context, collection, 2, itemProvider, true);
	}

	public CursorAdapter(@NonNull Context context, @Nullable ClosableCollection<T> collection, int checkType, @NonNull ItemProvider<T> itemProvider, boolean allowMultiType) {
		super(context, collection, checkType, itemProvider, allowMultiType);
		// filterSource, inherited like items, starts as the same list; the two part only when a
		// filter publishes a new list.
		this.filterSource = items;

		if(collection != null && collection instanceof ObservableCollection) {
			((ObservableCollection)collection).addListener(this);
		}
	}

	public void close() {
		// A filtered list differs from its source, so both are closed and unhooked; when they are
		// the same, items alone is closed.
		if(filterSource != null && filterSource != items && filterSource instanceof ClosableCollection) {
			((ClosableCollection<?>)filterSource).close();
			if(filterSource instanceof ObservableCollection) {
				((ObservableCollection<T>)filterSource).removeListener(this);
			}
		}

		if(items != null && items instanceof ClosableCollection) {
			((ClosableCollection<?>)items).close();
			if(items instanceof ObservableCollection) {
				((ObservableCollection<T>)items).removeListener(this);
			}
		}
	}

	public final void release() {
		close();
	}

	public final void swap(ClosableCollection<T> collection, boolean reFilter) {
		swapCollection(collection, reFilter);
	}

	/**
	 * Drops and closes the held collection.
	 */
	public final void reset() {
		swapCollection(null);
	}

	public final void clearCollection() {
		reset();
	}

	public final void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(items == null) {
			return 0;
		}

		// While a swap re-filters, the adapter shows no rows, because the old filter results may
		// not match the new list.
		if(filtering) {
			return 0;
		}

		return super.getCount();
	}

	public final void swapCollection(ClosableCollection<T> collection) {
		swapCollection(collection, false);
	}

	public final void swapCollection(ClosableCollection<T> collection, boolean reFilter) {
		// Re-filtering needs both the request and a non-empty filter text; with empty text the new
		// list is shown as is.
		boolean refilter = reFilter && StringUtils.isNotEmpty(filterText) ? true : false;

		// Passing the list already shown or its source would close it below, so the call is
		// refused; when items is null, reset matches it and only logs.
		if(collection == items || collection == filterSource) {
			TinyLog.warnWithArg("ExDbAdapter", "swap(): attempting to swap equal collections.");
			return;
		}

		if(refilter) {
			/* If the list is swapped, the filter results might be wrong. */
			filtering = true;
		}

		close();
		if(collection != null && !collection.isClosed()) {
			this.items = collection;
		} else {
			// A null or already closed collection becomes an empty ArrayList, so items is not null
			// after a swap.
			this.items = new ArrayList<>();
		}
		this.filterSource = items;
		if(items instanceof ObservableCollection) {
			((ObservableCollection)items).addListener(this);
		}

		if(refilter) {
			// The cursor filter is used only if getFilter created one earlier; otherwise the base
			// adapter filter runs.
			getConditionalFilter(cursorFilter != null ? true : false).filter(this.filterText, new Filter.FilterListener() {
				@Override
				public final void onFilterComplete(int count) {
					filtering = false;
					CursorAdapter.this.rebuildSelection();
					CursorAdapter.this.notifyDataSetChanged();
				}
			});
		} else {
			rebuildSelection();
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		// Creates the CursorFilter lazily and only when items can filter itself; each call still
		// falls back to the base filter when the source cannot.
		if(cursorFilter == null) {
			if(!(items instanceof FilterableCollection))
				return getConditionalFilter(false);
			cursorFilter = new CursorFilter();
		}
		if(!(filterSource instanceof FilterableCollection))
			return getConditionalFilter(false);
		return cursorFilter;
	}

	public final Filter getConditionalFilter(boolean conditional) {
		if(!conditional || !(items instanceof FilterableCollection)) {
			return super.getFilter();
		} else {
			return getFilter();
		}
	}

	final class CursorFilter extends Filter {
		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			FilterResults res = new FilterResults();

			if(StringUtils.isEmpty(constraint)) {
				// Runs on the Filter's worker thread; an empty constraint restores the unfiltered
				// source.
				res.values = filterSource;
				res.count = filterSource.size();

			} else if(filterSource instanceof FilterableCollection) {
				FilterableCollection<T> filterable = (FilterableCollection<T>)filterSource;
				ObservableCollection<T> newList = filterable.filter(constraint != null ? constraint.toString() : null);
				res.values = newList;
				res.count = newList.size();
			}

			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void publishResults(CharSequence constraint, FilterResults oResults) {
			ClosableCollection<T> oldList = (ClosableCollection<T>)items;
			items = (List<T>)oResults.values;

			// The source must stay open for later filters, so only an earlier filtered list is
			// unhooked and closed.
			if(oldList != filterSource) {
				((ObservableCollection<T>)oldList).removeListener(CursorAdapter.this);
				oldList.close();
			}

			notifyDataSetChanged();
			((ObservableCollection<T>)items).addListener(CursorAdapter.this);
		}
	}

	@Override
	public void onAvailable() {
		notifyDataSetChanged();
	}

	@Override
	public void onUnavailable() {
		notifyDataSetInvalidated();
	}
}
