/*
 * Builds, moves and fades the action bar and selection bar for the base fragments. createBars
 * picks the top or bottom container from the toolbar mode and adds one bar to each inner container
 * it finds. moveBars later moves those same bar views into the other container when the mode
 * changes, so fragments' references to the bars stay valid. animateVisibility fades a bar and
 * toggles its parent's visibility.
 */
package fennevio.apps.security.firewall.ui.base;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config.ToolbarPosition;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.b.a.a.FadeAnimation;
import tiny.lib.misc.b.a.c.ViewFader;
import tiny.lib.ui.widget.ActionBarView;
import tiny.lib.ui.widget.AttributeUtil;

@SuppressWarnings("WeakerAccess") public final class ToolbarHelper {
	/**
	 * Decides from the parent's visibility, not the bar's. The parent is shown in onAnimationStart when
	 * showing and set GONE in onAnimationEnd when hiding. Requires a non-null bar with a View parent.
	 */
	static void animateVisibility(final ActionBarView bar, final boolean make) {
		final View parent = (View) bar.getParent();
		// No-Op
		if (((parent.getVisibility() == View.VISIBLE) && make) || ((parent.getVisibility() != View.VISIBLE) && !make)) {
			return;
		}
		// Fades to 1 when showing and 0 when hiding, over the platform's short animation time.
		ViewFader.animate(bar).fadeTo(make ? 1.0f : 0.0f)
				.duration(AppResources.context.getResources().getInteger(android.R.integer.config_shortAnimTime)).listener(new FadeAnimation.Listener() {
					@Override
					public void onAnimationStart(FadeAnimation animator) {
						if (make) {
							parent.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(FadeAnimation animator) {
						if (!make) {
							parent.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationCancel(FadeAnimation animator) {

					}

					@Override
					public void onAnimationRepeat(FadeAnimation animator) {

					}
				}).run();
	}

	/**
	 * Returns a pair of the action bar (first) and the selection bar (second), and either may be
	 * null. The mode must be non-null because the enum switch dereferences it.
	 */
	public static Pair<ActionBarView, ActionBarView> createBars(final Context context, final ToolbarPosition toolbarMode, final ViewGroup topBar,
			final ViewGroup bottomBar) {
		ViewGroup top = null;
		// Up chooses the top container and Down the bottom; any other mode leaves both bars null.
		switch (toolbarMode) {
			case Up:
				top = topBar;
				break;

			case Down:
				top = bottomBar;
				break;

			default:
				break;
		}
		ActionBarView actionBar = null;
		ActionBarView selectionBar = null;
		// Each bar is created only if its own inner container exists, so a layout with just one of
		// them yields just one bar.
		if ((top != null) && (context != null)) {
			final ViewGroup actionBarContainer = (ViewGroup) top.findViewById(R.id.actionBarContainer);
			if (actionBarContainer != null) {
				actionBar = new ActionBarView(context, R.attr.actionBarStyle);
				// The bar's height is its style's (its buttons and separators fill the bar's height).
				actionBarContainer.addView(actionBar, AttributeUtil.layoutParams(context, R.attr.actionBarStyle));
			}
			final ViewGroup selectionActionBarContainer = (ViewGroup) top.findViewById(R.id.selActionBarContainer);
			if (selectionActionBarContainer != null) {
				selectionBar = new ActionBarView(context, R.attr.actionBarStyle);
				selectionActionBarContainer.addView(selectionBar, AttributeUtil.layoutParams(context, R.attr.actionBarStyle));
			}
		}
		return new Pair<ActionBarView, ActionBarView>(actionBar, selectionBar);
	}

	/**
	 * Moves the bars toward the container the mode names. For Up they go from bottom to top; for
	 * Down, from top to bottom.
	 */
	public static void moveBars(final ToolbarPosition toolbarMode, final ViewGroup topBar, final ViewGroup bottomBar) {
		ViewGroup src = null;
		ViewGroup dst = null;
		switch (toolbarMode) {
			case Up:
				src = bottomBar;
				dst = topBar;
				break;

			case Down:
				src = topBar;
				dst = bottomBar;
				break;

			default:
				break;
		}
		// The source and destination must differ for the move to make sense; with any other mode
		// both stay null and nothing happens.
		if ((src != null) && (dst != null)) {
			ViewGroup srcContainer = (ViewGroup) src.findViewById(R.id.actionBarContainer);
			ViewGroup srcSelContainer = (ViewGroup) src.findViewById(R.id.selActionBarContainer);

			ViewGroup dstContainer = (ViewGroup) dst.findViewById(R.id.actionBarContainer);
			ViewGroup dstSelContainer = (ViewGroup) dst.findViewById(R.id.selActionBarContainer);
			// All four inner containers must exist, or no bar is moved.
			if ((srcContainer != null) && (dstContainer != null) && (srcSelContainer != null) && (dstSelContainer != null)) {
				// Only the first child of each source container is taken to be the bar. An empty
				// container means there is nothing to move for that bar.
				final ActionBarView actionBar = (srcContainer.getChildCount() > 0) ? (ActionBarView) srcContainer.getChildAt(0) : null;
				final ActionBarView selBar = (srcSelContainer.getChildCount() > 0) ? (ActionBarView) srcSelContainer.getChildAt(0) : null;

				if (actionBar != null) {
					// A View can have only one parent, so the bar is removed before being added.
					// It keeps its own layout params in the new container.
					srcContainer.removeView(actionBar);
					dstContainer.addView(actionBar, actionBar.getLayoutParams());
				}
				if (selBar != null) {
					srcSelContainer.removeView(selBar);
					dstSelContainer.addView(selBar, selBar.getLayoutParams());
				}
			}
		}
	}
}
