/*
 * Extends ListView so that a delayed renderer taken from the adapter can ask whether to start or
 * retry work for a row, and gets its answer from the scroll state and the visible range. The view
 * registers itself as its own scroll listener. It pauses all delayed handlers when a touch scroll
 * or fling begins, flushes them when scrolling stops, and forwards each event to any listener the
 * caller set. setAdapter makes this view the renderer's policy, so the renderer's decisions read
 * the scrollState field kept here.
 */
package tiny.lib.misc.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.worker.DelayedCache;

public class ExListView extends ListView implements AbsListView.OnScrollListener, DelayedCache.RetryPolicy
{
// Variables
  private AbsListView.OnScrollListener scrollListener;
  private ListAdapter                  adapter;

  /**
   * Holds the last state delivered to onScrollStateChanged and is read by decideSend and
   * decideRetry. It starts idle, so before any scroll a row is judged only by its position.
   */
  public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
// Implementation

  // ListView
  public ExListView(@NonNull Context context) {
    super(context);
    
    // Calls the superclass setter directly, because the overridden setOnScrollListener only stores
    // the caller's listener; each constructor repeats these two steps.
    super.setOnScrollListener(this);
    setDrawingCacheEnabled(true);
  }

  public ExListView(@NonNull Context context, @NonNull AttributeSet attrs) {
    super(context, attrs);
    
    super.setOnScrollListener(this);
    setDrawingCacheEnabled(true);
  }

  public ExListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    super.setOnScrollListener(this);
    setDrawingCacheEnabled(true);
  }

  //
  // AbsListView
  //
  @Override
  public void setOnScrollListener(OnScrollListener l) {
    scrollListener = l;
  }

  @Override
  public void setAdapter(@NonNull ListAdapter adapter) {
    // The field must be set before getRenderer runs below, since getRenderer reads this field and
    // not the superclass adapter.
    this.adapter = adapter;
    super.setAdapter(adapter);

    DelayedCache.DelayedHandlerBase renderer = getRenderer();
    if (renderer != null) {
      // Makes the renderer consult decideSend and decideRetry on this view.
      renderer.policy = this;
    }
  }

  //
  // RetryPolicy
  //

  @Override
  final public int decideSend(int position) {
    // Returns 1 while any scroll is in progress, 0 for a row well off screen and 2 otherwise.
    if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
      return 1; // in scroll
    }

    // Rows within two of the visible range still count as viewable: with first visible 10 and last
    // 20, positions 8 to 22 return 2, while 7 and 23 return 0.
    return (position < getFirstVisiblePosition() - 2 || position > getLastVisiblePosition() + 2 ?
      0 : // position cannot be viewed
      2); // send to handler
  }

  @Override
  final public int decideRetry(int position) {
    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
      // Position -1 redraws all visible rows and asks for a retry without any range check.
      if (position == -1) {
        invalidateViews();
        return 2;
      }
      else if (position < getFirstVisiblePosition() - 2 || position > getLastVisiblePosition() + 2) {
        return 0; // position cannot be viewed
      }
      else {
        // Uses the same two-row margin as decideSend, and redraws the rows before the retry is
        // requested.
        invalidateViews();
        return 2; // restart retry
      }
    }

    return 1; // in scroll
  }


  @Override
  public void invalidateViews() {
    super.invalidateViews();
  }

//
// Handlers
//
  @Nullable
  protected DelayedCache.DelayedHandlerBase getRenderer() {
    // Returns the adapter's viewFactory only when the adapter is an ExArrayAdapter and the factory
    // is a DelayedHandlerBase. A null result turns off the renderer steps in setAdapter and
    // onScrollStateChanged.
    if (adapter != null && adapter instanceof ExArrayAdapter) {
      if (((ExArrayAdapter) adapter).viewFactory instanceof DelayedCache.DelayedHandlerBase) {
        return (DelayedCache.DelayedHandlerBase) ((ExArrayAdapter) adapter).viewFactory;
      }
    }

    return null;
  }
  
//
// Events
//

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    DelayedCache.DelayedHandlerBase renderer = getRenderer();

    // Runs on every idle event that has a renderer, even when the state did not change.
    if (scrollState == SCROLL_STATE_IDLE && renderer != null) {
      invalidateViews();
      buildDrawingCache(true);
    }

    // The parameter shadows the field, so this compares the new state with the one stored at the
    // end of the previous call. Touch to fling counts as a change and cancels again; idle to idle
    // skips this block.
    if (this.scrollState != scrollState) {
      if (SCROLL_STATE_TOUCH_SCROLL == scrollState || SCROLL_STATE_FLING == scrollState) { // pause
        if (renderer != null) {
          // cancelAll and flushAll are static, so they act on every delayed handler and not just
          // this view's renderer.
          DelayedCache.DelayedHandlerBase.cancelAll();
        }
      }
      else { // resume
        if (renderer != null) {
          DelayedCache.DelayedHandlerBase.flushAll();
        }
      }
    }

    // The caller's listener runs before the field is updated, so during this call it still sees
    // the previous state in scrollState.
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }

    this.scrollState = scrollState;
  }

  @Override
  public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  protected void layoutChildren() {
    try {
      super.layoutChildren();
    }
    catch (Exception ex) {
      // layout failures are ignored
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    catch (Exception ex) {
      // measure failures are ignored
    }
  }
}
