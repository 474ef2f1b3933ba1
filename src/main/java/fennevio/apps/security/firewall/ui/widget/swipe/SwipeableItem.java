/*
 * Contract a list row implements so SwipeDismissTouchListener can report swipe progress, then
 * dismiss or reset it.
 */
package fennevio.apps.security.firewall.ui.widget.swipe;

import android.widget.ListView;

public interface SwipeableItem {
	void resetSwipe();

	void animateDismiss(final SwipeDismissTouchListener.SwipeCallbacks callbacks, final ListView listView, final int position);

	boolean isSwipeable();

	void onSwipeProgress(float posY, float progress);
}
