package fennevio.apps.security.firewall.ui.visibility;

import android.annotation.TargetApi;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.b.a.a.FadeAnimation;
import tiny.lib.misc.b.a.c.ViewFader;
import tiny.lib.misc.menu.MenuItemData;

public final class FadeVisibility {
	/**
	 * Each branch returns early when the item already has the requested visibility, so repeated
	 * calls with the same flag do nothing.
	 */
	public static void setVisibleAnimated(final MenuItemData item, final boolean visible) {
		if (visible) {
			fadeIn(item);
		} else {
			fadeOut(item);
		}
	}

	private static void fadeOut(final MenuItemData item) {
		if (!item.isVisible()) {
			return;
		}
		// The item is hidden only from onAnimationEnd, not here, so it stays visible until the fade ends.
		// The target value is 0 and the duration is the platform's short animation time.
		ViewFader.animate(item.view).fadeTo(0.0f).duration(AppResources.context.getResources().getInteger(android.R.integer.config_shortAnimTime))
				.listener(new FadeAnimation.Listener() {

					@Override
					public void onAnimationStart(FadeAnimation animator) {

					}

					@Override
					public void onAnimationEnd(FadeAnimation animator) {
						item.setVisible(false);
					}

					@Override
					public void onAnimationCancel(FadeAnimation animator) {

					}

					@Override
					public void onAnimationRepeat(FadeAnimation animator) {

					}
				}).run();
	}

	@TargetApi(8)
	private static void fadeIn(final MenuItemData item) {
		if (item.isVisible()) {
			return;
		}
		// The item is made visible from onAnimationStart, before the value reaches 1, so the fade can be
		// seen.
		ViewFader.animate(item.view).fadeTo(1.0f).duration(AppResources.context.getResources().getInteger(android.R.integer.config_shortAnimTime))
				.listener(new FadeAnimation.Listener() {

					@Override
					public void onAnimationStart(FadeAnimation animator) {
						item.setVisible(true);
					}

					@Override
					public void onAnimationEnd(FadeAnimation animator) {

					}

					@Override
					public void onAnimationCancel(FadeAnimation animator) {

					}

					@Override
					public void onAnimationRepeat(FadeAnimation animator) {

					}
				}).run();
	}
}
