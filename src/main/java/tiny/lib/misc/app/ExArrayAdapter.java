/*
 * Adapts a list of items to Android list views, handing view creation and binding to an
 * ItemProvider while adding text filtering and selection tracking. Both getView and
 * getDropDownView go through getViewInternal, which takes the stable path (where errors become
 * PlaceholderView rows) or the plain path, depending on the stableViews flag set at construction.
 * ArrayFilter copies items into filterSource on its first run, matches later constraints against
 * that copy through the provider's Searchable interface, then publishResults replaces items,
 * rebuilds the selection wrapper and notifies observers. The selection wrapper's type follows
 * whether items is an IndexedCollection, which is why rebuildSelection runs whenever items is
 * replaced.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.TinyLog;

public class ExArrayAdapter <T> extends BaseAdapter implements Filterable, ViewHolderContext<T> {		
	
	/**
	 * Creates and binds row views and reports the number of view types; filtering only keeps items
	 * when this object also implements Searchable.
	 */
	public ItemProvider<T> viewFactory;
	private Context context;	
	
	/**
	 * items - list of adapter items.<br/>
	 * Adapter items of type IndexedCollection provide stable ids.
	 */
	@Nullable
	public List<T> items = new ArrayList<T>();
	
	/**
	 * Snapshot of items taken on the first filter run; while it is non-null every later filter
	 * reads from it, so items added to the adapter afterwards are not seen by filtering.
	 */
	@Nullable
	public List<T> filterSource;
	/**
	 * Last constraint handed to performFiltering, also returned by getTitle.
	 */
	@Nullable
	protected CharSequence filterText = null;
	
	/**
	 * Selection
	 */
	@Nullable
	public SelectableCollection<T> selection;	
	/**
	 * Consulted only by getItemFlags; both lists start empty in init.
	 */
	private List<T> activatedItems;
	private List<T> checkedItems;	
	
	private LayoutInflater inflater;
	private Context overrideContext;
	private ArrayFilter filter;
	private final Object lock = new Object();	
	
	/**
	 * When true, rows go through getStableView and one extra view type is reserved for
	 * placeholders.
	 */
	private boolean stableViews;
	/**
	 * Passed unchanged to the provider for normal rows; getDropDownView adds bit 0x2.
	 */
	private int viewTypeFlags;
	private boolean needsRefresh = true;
	
	/**
	 * Defaults to view type flags 0x1 and the unstable view path.
	 */
	public ExArrayAdapter(@NonNull Context context, List<T> items, ItemProvider<T> viewFactory) { init(context, items, viewFactory, 0x1, false); }
	public ExArrayAdapter(@NonNull Context context, List<T> items, int viewTypeFlags, ItemProvider<T> viewFactory, boolean stableViews) { init(context, items, viewFactory, viewTypeFlags, stableViews); }	
	public ExArrayAdapter(@NonNull Context context, List<T> items, ItemProvider<T> viewFactory, byte staleView) { init(context, items, viewFactory, 0x1, false); }	

	/**
	 * hasStableIds already requires an IndexedCollection, so this is true only in that case.
	 */
	private boolean usesStableIds() { return hasStableIds() && ((items == null) || (items instanceof IndexedCollection)); }
	
	@SuppressWarnings("unchecked")
	private void init(@NonNull Context context, @Nullable List<T> items, ItemProvider<T> viewFactory, int viewTypeFlags, boolean stableViews) {
		this.context = context;
		this.stableViews = stableViews;
		this.inflater = LayoutInflater.from(context);
		
		// A null list keeps the empty ArrayList from the field initializer, so getCount still
		// works.
		if (items != null)
			this.items = items;
		
		this.viewFactory = viewFactory;		
		this.viewTypeFlags = viewTypeFlags;
		
		// An IndexedCollection gets a FilteredCollection keyed by that collection; any other list
		// gets a TrackedSet over it.
		if (usesStableIds())
			selection = new FilteredCollection<T>((IndexedCollection<T>) this.items);
		else 
			selection = new TrackedSet<T>(this.items);
		
		activatedItems = new ArrayList<T>();
		checkedItems = new ArrayList<T>();
	}
	
	@SuppressWarnings("unchecked")
	public final void rebuildSelection() {
		// Three cases: items became indexed, so a FilteredCollection is built; items stopped being
		// indexed, so a TrackedSet replaces it; otherwise the existing wrapper is kept and just
		// pointed at the new list.
		if (usesStableIds() && !(selection instanceof FilteredCollection))
			selection = new FilteredCollection<T>((IndexedCollection<T>) this.items);
		else
		if (!usesStableIds() && (selection instanceof FilteredCollection))
			selection = new TrackedSet<T>(this.items);
		else
			selection.setItems(this.items);
	}
	
	@Nullable
	protected View getViewInternal(int position, View convertView, ViewGroup parent, int viewTypeFlags) {		
		return stableViews
		? getStableView(position, convertView, parent, viewTypeFlags)
		: getViewUnstable(position, convertView, parent, viewTypeFlags);
	}	
	
	@Nullable
	private View getViewUnstable(int position, View convertView, ViewGroup parent, int viewTypeFlags) {
		
		View v = null;
		T item = getItem(position);		
		
		// getItem returns null when the lookup throws, and in that case this path returns a null
		// view.
		if (item != null) {
			v = convertView;
					
			// A recycled view is reused as is; the provider creates one only when none is offered.
			if (v == null)
				v = viewFactory.createView(this, item, parent, viewTypeFlags);
				
			// matching
			if (filterText == null || filterText.equals(""))
			if (viewFactory instanceof Searchable)
			try {
				((Searchable)viewFactory).matches(item, "", Searchable.SearchMode.ANY);
			}
			catch (Exception e) {
				TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "getViewInternalUS(): match", e, new Object[0]);
			}
	
			// The flag bits from getItemFlags let the provider draw selected, checked and
			// activated states.
			viewFactory.bindView(this, item, position, v, getItemFlags(item), viewTypeFlags);			
		}
		
		return v;
	}
	
	/**
	 * Any exception from the lookup or the provider is logged and turned into a PlaceholderView,
	 * so one bad row does not break the list.
	 */
	private View getStableView(int position, View convertView, ViewGroup parent, int viewTypeFlags) {
		
		View v = null;
		T item = null;
		try {
			item = getItem(position);
			
			if (item == null)
				return new PlaceholderView(getContext());			
			
			v = convertView;
			// A recycled placeholder was not built by the provider, so a real view is created
			// instead of binding into it.
			if (v == null || v instanceof PlaceholderView)
				v = viewFactory.createView(this, item, parent, viewTypeFlags);
			
			// matching
			if (filterText == null || filterText.equals(""))
			if (viewFactory instanceof Searchable)
			try {
				((Searchable)viewFactory).matches(item, "", Searchable.SearchMode.ANY);
			}
			catch (Exception e) {
				TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "getStableViewInternal()", e, new Object[0]);
			}
			
			viewFactory.bindView(this, item, position, v, getItemFlags(item), viewTypeFlags);
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "Exception in getStableViewInternal(): position: %s", e, new Object[]{position});
			v = new PlaceholderView(getContext());
		}
		
		return v;		
	}

	@Override
	public boolean hasStableIds() { return items instanceof IndexedCollection; }	
	
	@Override
	public int getCount() { return items.size(); }

	/**
	 * Any failure, such as an out-of-range position or a null list, is logged and yields null
	 * rather than throwing.
	 */
	@Override
	@Nullable
	public T getItem(int position) { 
		try { 
			return items.get(position);
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "getItem()", e, new Object[0]);	
			return null;
		}
	}
	/**
	 * Indexed collections supply their own key per item; other lists fall back to the position,
	 * which changes when items shift.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public long getItemId(int position) { return hasStableIds() ? ((IndexedCollection<T>)items).keyOf(getItem(position)) : position; }

	@Override
	public int getItemViewType(int position) {
		
		// The placeholder type equals getItemCount, one past the provider's own types, matching
		// the extra slot in getViewTypeCount. Example: a provider with 2 types uses 0 and 1,
		// placeholders use 2, and the count is 3.
		if (stableViews) {
			T item = getItem(position);
			if (item == null) {
				TinyLog.warnWithArgs("ExArrayAdapter", "item = null in getItemViewType(): position: %s", new Object[]{position});
				return viewFactory.getItemCount();
			}
			
			try {
				return viewFactory.getItemViewType(item);
			}
			catch (Exception e) {
				TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "Exception in getItemViewType(): position: %s", e, new Object[]{position});
				return viewFactory.getItemCount();		
			}
		}
		else
			return viewFactory.getItemViewType(getItem(position));
	}
	
	@Override
	public void notifyDataSetChanged() {		
		super.notifyDataSetChanged();	
		needsRefresh = true;
	}	
	
	@Override
	public final Context getContext() {
		if (overrideContext != null)
			return overrideContext;
		else
			return context;
	}
	
	@Override
	public final Context contextOf(@Nullable View rootView) {
		if (rootView == null) 
			return context;
		else
			return rootView.getContext();
	}
	
	@Override
	public final LayoutInflater inflaterOf(@Nullable View rootView) {
		if (rootView == null)
			return inflater;
		else 
			return LayoutInflater.from(rootView.getContext());
	}		
	
	/**
	 * Selected sets 0x1, checked 0x2 and activated 0x4; a row that is selected and checked gets
	 * 0x1 | 0x2 = 3.
	 */
	private int getItemFlags(T item) {

		int flags = 0;
		
		// selected
		if (isSelectedItem(item))
			flags |= 0x1;
		
		// activated
		if (isActivatedItem(item))
			flags |= 0x4;
				
		// checked
		if (isCheckedItem(item))
			flags |= 0x2;
		
		return flags;
	}
	
    @Override
    @Nullable
    public View getView(int position, View convertView, ViewGroup parent) {
    	return getViewInternal(position, convertView, parent, viewTypeFlags);
    }
   
    @Override
    public int getViewTypeCount() { return stableViews ? (viewFactory.getItemCount() + 1) : viewFactory.getItemCount(); }	
    
    @Override
    public Filter getFilter() {
        if (filter == null)
        	filter = new ArrayFilter();
        
        return filter;
    }
    
    /**
     * performFiltering runs on the filter's worker thread and publishResults on the UI thread, so
     * items is only replaced in publishResults.
     */
    private final class ArrayFilter extends Filter {
    	
        @Override    	
        @NonNull
        protected final FilterResults performFiltering(@Nullable CharSequence prefix) {        	
            FilterResults results = new FilterResults();
            filterText = prefix;
            
            // save original values
            if (filterSource == null) {
                // The copy is taken only once, under lock, so later calls and the empty-prefix
                // branch read the same source.
                synchronized (lock) {                	
                	filterSource = new ArrayList<T>(items);
                }
            }
            
            // The prefix is lowercased before matching; if the provider is not Searchable, or
            // matches throws for an item, that item is left out, so a non-Searchable provider
            // yields an empty result.
            if (prefix != null && prefix.length() != 0) {               
                prefix = prefix.toString().toLowerCase();
                List<T> sourceList = filterSource;
                int count = sourceList.size();
                ArrayList<T> outList = new ArrayList<T>(count);
                T sourceItem = null;                
                
                for (int i = 0; i < count; i++) {                    
                	sourceItem = sourceList.get(i);                    
                    if (viewFactory instanceof Searchable) {
                    	try {
                    		if (((Searchable)viewFactory).matches(sourceItem, prefix.toString(), Searchable.SearchMode.ANY))
                    			outList.add(sourceItem);
                    	}
                    	catch (Exception e) {
                    		TinyLog.warnWithArgsAndThrowable("ExArrayAdapter", "performFiltering()", e, new Object[0]);
                    	}
                    }
                }                  
                
                results.values = outList;
                results.count = outList.size();
            } else {
                // A null or empty prefix restores a fresh copy of the whole source list.
                synchronized (lock) {
                    ArrayList<T> outList = new ArrayList<T>(filterSource);
                    results.values = outList;
                    results.count = outList.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence constraint, @NonNull FilterResults results) {
        	
            // The result list replaces items outright, so the selection wrapper is rebuilt before
            // observers are told.
            items = (List<T>) results.values;        
            
            // rebuild selection wrapper
            rebuildSelection();
            
            // notify
            notifyDataSetChanged();
        }
    }
    
    @Override
    @Nullable
    public final CharSequence getTitle() { return filterText; }
    
    /**
     * Adds the item to the selection or removes it from the selection
     * @param item
     * @param isSelected
     */
    private void setItemSelected(T item, boolean isSelected) {        	
    	// Each change notifies observers so that rows redraw with updated flag bits.
    	if (isSelected)
    		selection.add(item);
    	else
    		selection.remove(item);
    	
    	notifyDataSetChanged();
    }
    
    public final void setSelected(int position, boolean isSelected) {
    	setItemSelected(getItem(position), isSelected);
    }
    
    public final boolean isPositionSelected(int position) {
    	return isSelectedItem(getItem(position));
    }
    
    private boolean isSelectedItem(T item) {    	
    	return selection.contains(item);
    }
    
    private boolean isActivatedItem(T item) {
    	return activatedItems.contains(item);
    }
    
    private boolean isCheckedItem(T item) {
    	return checkedItems.contains(item);
    }
    
    /**
     * Switches the wrapper into selection mode rather than adding every item; isAllSelected
     * reports that mode.
     */
    public final void selectAll() {
    	selection.setSelectionMode(true);
    	notifyDataSetChanged();
    }
    
    public final boolean isAllSelected() {
    	return selection.isSelectionMode();
    }
    
    public final void clearSelection() {
    	selection.clear();
    	notifyDataSetChanged();
    }
    
    public final int getSelectedCount() {
    	return selection.size();
    }
    
    @Override
    @Nullable
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	// Drop-down rows use the same path with bit 0x2 added, so the provider can tell them apart
    	// from normal rows.
    	return getViewInternal(position, convertView, parent, viewTypeFlags | 0x2);
    }   
    
    /**
     * Placeholder view returned in case of exception during getting a proper view
     */
	static final class PlaceholderView extends View {
		
		/**
		 * Plain empty view used for rows whose item or view could not be produced.
		 */
		public PlaceholderView(Context context) {
			super(context);
		}
	}
    
}
