/*
 * List adapter that shows only a growing prefix of its cursor-backed source and extends it in
 * batches as rows near the end are drawn. getViewInternal decides when to grow, a task posted to
 * ExExecutor probes how many more items exist, and a task posted to ExFactory publishes the new
 * count. The loading flag limits this to one load at a time, and getCount reports loadedCount
 * rather than the source size.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ItemProvider;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorAdapter;

public final class EndlessAdapter<T> extends CursorAdapter<T> {

	@Override
	public final void close() {
		super.close();
		TinyLog.debugWithArg("ExDbEndlessAdapter", "close()");
	}

	private int prefetchThreshold = 15;

	int batchSize = 50;
	AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Taken when the field is initialised. It is refreshed from filterSource.size() on every load
	 * and change notification.
	 */
	int loadedCount = filterSource != null ? filterSource.size() : 0;

	public EndlessAdapter(final Context context, final ItemProvider<T> provider) {
		super(context, null, 5, provider, false);
	}

	@Override
	protected final View getViewInternal(int position, final View convertView, final ViewGroup parent, int layoutId) {

		// A load starts once the row is within prefetchThreshold of the end: with 50 loaded,
		// position 35 onward triggers it.
		if (position + prefetchThreshold >= loadedCount) {
			if (filterSource != null) {
				if (!loading.get()) {
					ExExecutor.post(new Runnable() {

						@Override
						public final void run() {
							if (filterSource instanceof ClosableCollection<?>) {
								if (loading.compareAndSet(false, true)) {
									final int loaded = filterSource.size();
									int batch = batchSize;
									// Halve the batch until the last item of the batch exists
									while (batch != 0) {
										// Halving runs 50, 25, 12, 6, 3, 1, 0; if get returns null
										// at loaded + 49 but not at loaded + 24, batch ends as 25.
										if (filterSource.get(loaded + batch - 1) != null) {
											break;
										}

										batch /= 2;
									}

									if (batch > 0) {
										final int b = batch;
										ExFactory.post(new Runnable() {

											@Override
											public void run() {
												// notifyDataSetChanged below then re-reads
												// loadedCount from filterSource.size(), which
												// replaces this sum.
												loadedCount = loaded + b;
												notifyDataSetChanged();
												loading.set(false);
											}
										});
									}
									else {
										// With nothing found the flag is cleared, so a later
										// getViewInternal call can try again.
										loading.set(false);
									}
								}
							}
						}
					});
				}
			}
		}

		return super.getViewInternal(position, convertView, parent, layoutId);
	}

	@Override
	public final void onAvailable() {
		// The superclass handling is deferred through ExFactory.post, the same poster that
		// publishes each batch.
		ExFactory.post(new Runnable() {
			@Override
			public final void run() {
				EndlessAdapter.super.onAvailable();
			}
		});

	}

	@Override
	public final void onUnavailable() {
		ExFactory.post(new Runnable() {
			@Override
			public final void run() {
				EndlessAdapter.super.onUnavailable();
			}
		});

	}

	@Override
	public final T getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public final void notifyDataSetChanged() {
		// Reads the last loaded index, or index 15 while nothing is loaded, before loadedCount is
		// refreshed from the size.
		filterSource.get(loadedCount > 0 ? loadedCount - 1 : prefetchThreshold);
		loadedCount = filterSource.size();
		super.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return loadedCount;
	}
}
