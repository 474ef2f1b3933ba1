package tiny.lib.misc.anim.compat.animation;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * A running view animation, as handed to its listener.
 */
public interface TweenAnimation {

	interface Listener extends AnimatorCompat.Listener {
		void onAnimationStart(TweenAnimation animation);

		void onAnimationEnd(TweenAnimation animation);

		void onAnimationCancel(TweenAnimation animation);

		void onAnimationRepeat(TweenAnimation animation);

		@Override
		default void onStart(AnimatorCompat animation) {
			onAnimationStart((TweenAnimation) animation);
		}

		@Override
		default void onEnd(AnimatorCompat animation) {
			onAnimationEnd((TweenAnimation) animation);
		}

		@Override
		default void onCancel(AnimatorCompat animation) {
			onAnimationCancel((TweenAnimation) animation);
		}

		@Override
		default void onRepeat(AnimatorCompat animation) {
			onAnimationRepeat((TweenAnimation) animation);
		}
	}
}
