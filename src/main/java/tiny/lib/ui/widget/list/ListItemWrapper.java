package tiny.lib.ui.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * List row that wraps the inner adapter's item view: an optional header above the item and an
 * optional divider below it.
 */
public final class ListItemWrapper extends LinearLayout {

	private View header;
	private View item;
	private final View divider;

	public ListItemWrapper(Context context) {
		super(context);
		setOrientation(VERTICAL);
		divider = new View(context);
		divider.setBackgroundColor(0x33808080);
	}

	/** The inner adapter's view of this row. */
	public View getItem() {
		return item;
	}

	public View getHeader() {
		return header;
	}

	/**
	 * Sets the row's parts; a null header, a null item (a row the adapter no longer holds, until it
	 * reloads) or a false divider leaves that part out.
	 */
	public void update(View header, View item, boolean divider) {
		removeAllViews();
		this.header = header;
		this.item = item;
		if (header != null) {
			detach(header);
			addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (item != null) {
			detach(item);
			addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (divider) {
			addView(this.divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
