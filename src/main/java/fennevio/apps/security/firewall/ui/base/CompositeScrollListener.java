/*
 * Fans out each AbsListView scroll callback to two listeners, always calling first before second
 * with the same arguments.
 */
package fennevio.apps.security.firewall.ui.base;

import android.widget.AbsListView;

public final class CompositeScrollListener implements AbsListView.OnScrollListener {
    private final AbsListView.OnScrollListener first;
    private final AbsListView.OnScrollListener second;

    /**
     * Both listeners are called without null checks, so neither may be null.
     */
    public CompositeScrollListener(AbsListView.OnScrollListener first, AbsListView.OnScrollListener second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.first.onScrollStateChanged(view, scrollState);
        this.second.onScrollStateChanged(view, scrollState);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.first.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.second.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
