package fennevio.apps.security.firewall.ui.widget.swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import tiny.lib.ui.widget.list.ListItemWrapper;

/**
 * A {@link View.OnTouchListener} that makes the list items in a {@link ListView} dismissable. {@link ListView} is given special treatment because by default it handles touches for its list items... i.e. it's in charge of drawing the pressed state (the list selector),
 * handling list item clicks, etc.
 * <p>
 * After creating the listener, the caller should also call {@link ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}, passing in the scroll listener returned by
 * {@link #makeScrollListener()}. If a scroll listener is already assigned, the caller should still pass scroll changes through to this listener. This will ensure that this
 * {@link SwipeDismissTouchListener} is paused during list view scrolling.
 * </p>
 * <p>
 * Example usage:
 * </p>
 * <p>
 * 
 * <pre>
 * ListView listView = ...
 * SwipeDismissTouchListener.SwipeCallbacks callbacks = ...
 * SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(listView, SwipeDismissTouchListener.SwipeMode.All, callbacks);
 * listView.setOnTouchListener(touchListener);
 * listView.setOnScrollListener(touchListener.makeScrollListener());
 * </pre>
 * 
 * </p>
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {

	/**
	 * The callback interface used by {@link SwipeDismissTouchListener} to inform its client about a successful dismissal of a list item position.
	 */
	public interface SwipeCallbacks {
		/**
		 * Called to determine whether items can currently be dismissed.
		 */
		boolean canDismiss();

		/**
		 * Called when an item has been dismissed.
		 * 
		 * @param listView
		 *            The originating {@link ListView}.
		 * @param position
		 *            The position of the dismissed item.
		 */
		void onDismiss(ListView listView, int position);
	}

	public enum SwipeMode {
		Left, Right, All
	}

	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;

	/**
	 * Starts below 2 so the list width is read on the first touch, and read again while the list
	 * still reports less than 2, e.g. 0 before layout.
	 */
	private int viewWidth = 1;

	private ListView listView;
	private SwipeCallbacks callbacks;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private boolean swiping;
	private boolean paused;

	private int downPosition;
	private SwipeMode swipeMode;

	private int ignoredPosition;

	private View swipingView;

	/**
	 * Constructs a new swipe-to-dismiss touch listener for the given list view.
	 * 
	 * @param listView
	 *            The list view whose items should be dismissable.
	 * @param swipeMode
	 *            The directions in which items may be swiped.
	 * @param callbacks
	 *            The callback to trigger when the user has indicated that she would like to dismiss a list item.
	 */
	public SwipeDismissTouchListener(final ListView listView, final SwipeMode swipeMode, final SwipeCallbacks callbacks) {
		final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.listView = listView;
		this.callbacks = callbacks;
		this.swipeMode = swipeMode;
	}

	/**
	 * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
	 * 
	 * @param enabled
	 *            Whether or not to watch for gestures.
	 */
	public void setEnabled(final boolean enabled) {
		paused = !enabled;
	}

	/**
	 * Returns an {@link AbsListView.OnScrollListener} to be added to the {@link ListView} using {@link ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}. If a scroll listener is already assigned, the caller should still pass scroll changes
	 * through to this listener. This will ensure that this {@link SwipeDismissTouchListener} is paused during list view scrolling.</p>
	 * 
	 * @see SwipeDismissTouchListener
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a finger-driven scroll pauses swiping. The idle and fling states enable it
				// again.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			}
		};
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {

		case MotionEvent.ACTION_DOWN: {
			// Don't handle the event if we're not swipe-enabled
			if (paused) {
				return false;
			}

			// Find the child view under the touch point
			Rect rect = new Rect();
			int childCount = listView.getChildCount();
			int[] listViewCoords = new int[2];
			listView.getLocationOnScreen(listViewCoords);
			// Converts raw screen coordinates into list coordinates, the space in which the
			// children's hit rects are given.
			int x = (int) motionEvent.getRawX() - listViewCoords[0];
			int y = (int) motionEvent.getRawY() - listViewCoords[1];
			
			
			View child;
			swipingView = null;
			for (int i = 0; i < childCount; i++) {
				child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					swipingView = child;
					break;
				}
			}

			// For a wrapped row, the inner item is the one that is checked, swiped and animated.
			if (swipingView instanceof ListItemWrapper) {
				ListItemWrapper v = (ListItemWrapper) swipingView;
				swipingView = v.getItem();
			}

			if (swipingView != null) {
				// Don't intercept the event if the view can't be dismissed
				// As soon as we know that the view accepts dismissing and that the user wants to dismiss it - we kill child's pressed state
				
				try {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = listView.getPositionForView(swipingView);
					
					if (swipingView instanceof SwipeableItem) {
						if (!callbacks.canDismiss() || !((SwipeableItem) swipingView).isSwipeable()) {
							// Records the refused position so that moves in this gesture are
							// ignored, because the MOVE case compares it with downPosition.
							ignoredPosition = downPosition;							
							return false;
						}
					}

					ignoredPosition = ListView.INVALID_POSITION;

					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(motionEvent);
				}
				catch (Exception ex) {
					// Drops the gesture, but the event is still consumed.
					swipingView = null;
					return true;
				}

			}

			// Forwarding the down event keeps the list's pressed state and click handling.
			// Returning true keeps the rest of the gesture coming here.
			view.onTouchEvent(motionEvent);
			return true;
		}

			// Touch up
		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null || !swiping) {
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			float deltaX = motionEvent.getRawX() - downX;
			velocityTracker.addMovement(motionEvent);
			// The argument 1000 gives velocities in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// The threshold is half of the list's width. A 480 px wide list needs more than 240 px
			// of travel.
			if (Math.abs(deltaX) > viewWidth / 2.0f) {
				dismiss = true;
				dismissRight = deltaX > 0.0f;
			}
			
			// Dismiss only in the allowed direction
			if (dismiss) {
				if ((dismissRight && SwipeMode.Left == swipeMode) || (!dismissRight && SwipeMode.Right == swipeMode)) {
					dismiss = false;
				}
			}

			if (dismiss) {
				if (swipingView instanceof SwipeableItem) {
					((SwipeableItem) swipingView).animateDismiss(callbacks, listView, downPosition);
				}

			} else {
				if (swipingView instanceof SwipeableItem) {
					((SwipeableItem) swipingView).resetSwipe();
				}
			}

			// Clears all gesture state so the next down event starts fresh.
			velocityTracker.recycle();
			velocityTracker = null;
			downX = 0;
			downY = 0;
			swipingView = null;
			downPosition = ListView.INVALID_POSITION;
			swiping = false;

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null) {
				break;
			}

			if (swiping && swipingView instanceof SwipeableItem) {
				((SwipeableItem) swipingView).resetSwipe();
			}

			velocityTracker.recycle();
			velocityTracker = null;
			downX = 0;
			downY = 0;
			swipingView = null;
			downPosition = ListView.INVALID_POSITION;
			swiping = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || paused || ignoredPosition == downPosition) {
				break;
			}

			float deltaX = motionEvent.getRawX() - downX;
			float deltaY = motionEvent.getRawY() - downY;
			
			// In a one-way mode, a move in the wrong direction returns false without starting a
			// swipe.
			if (swipeMode == SwipeMode.Left) {
				if (deltaX > 0) {
					return false;
				}
			}
			
			else if (swipeMode == SwipeMode.Right) {
				if (deltaX < 0) {
					return false;
				}				
			}

			velocityTracker.addMovement(motionEvent);
			// A swipe starts only when horizontal travel exceeds the touch slop while vertical
			// travel stays under it. Once started, it lasts for the whole gesture.
			if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);

				// Cancel ListView's touch (un-highlighting the item)
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				// A copy of the event is turned into a cancel with the same pointer index, so the
				// list drops its pressed state and pending click.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (!swiping) {
				break;
			}

			// Progress is |deltaX| / viewWidth, capped at 1. A 150 px move on a 300 px wide list
			// gives 0.5, the point at which lifting the finger dismisses.
			if (swipingView instanceof SwipeableItem) {
				((SwipeableItem) swipingView).onSwipeProgress(motionEvent.getRawY(), Math.min(1.0f, Math.abs(deltaX) / viewWidth));
			}

			return true;
		}
		}

		return false;
	}

}
