package tiny.lib.ui.widget.header;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import tiny.lib.ui.widget.list.ListItemWrapper;

/**
 * Wraps a list adapter and puts a section header above each row that starts a new section: the
 * first row, and every row whose header id differs from the row before. Rows, ids and counts are
 * the inner adapter's; each row view is a {@link ListItemWrapper} around the inner view.
 */
public class HeaderAdapter extends BaseAdapter {

	/** Tells rows' sections apart and draws their headers. */
	public interface HeaderRenderer {
		long getHeaderId(HeaderAdapter adapter, int position);

		/** The header view for the row, reusing convertView when given; null shows no header. */
		View getHeaderView(HeaderAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	public final Context context;
	public final ListAdapter inner;
	private final HeaderRenderer renderer;
	private final boolean showDividers;

	public HeaderAdapter(Context context, ListAdapter inner, HeaderRenderer renderer, boolean showDividers) {
		this.context = context;
		this.inner = inner;
		this.renderer = renderer;
		this.showDividers = showDividers;
	}

	/** Whether the row starts a new section. */
	public boolean isFirstInSection(int position) {
		return position == 0 || renderer.getHeaderId(this, position) != renderer.getHeaderId(this, position - 1);
	}

	@Override
	public int getCount() {
		return inner.getCount();
	}

	@Override
	public Object getItem(int position) {
		return inner.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return inner.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return inner.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return inner.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// A row the inner adapter no longer holds, before its count is refreshed, is not recycled.
		return inner.getItem(position) != null ? inner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemWrapper row = convertView instanceof ListItemWrapper ? (ListItemWrapper) convertView
				: new ListItemWrapper(context);
		View header = isFirstInSection(position) ? renderer.getHeaderView(this, position, row.getHeader(), parent) : null;
		View item = inner.getView(position, row.getItem(), row);
		boolean lastInSection = position + 1 >= getCount() || isFirstInSection(position + 1);
		row.update(header, item, showDividers && !lastInSection);
		return row;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		inner.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		inner.unregisterDataSetObserver(observer);
	}
}
