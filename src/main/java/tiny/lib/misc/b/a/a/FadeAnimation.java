package tiny.lib.misc.b.a.a;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * A running view animation, as handed to its listener.
 */
public interface FadeAnimation {

	/**
	 * Listener of a view animation: told when it starts, ends, is cancelled or repeats.
	 */
	interface Listener extends AnimatorCompat.Listener {
		void onAnimationStart(FadeAnimation animator);

		void onAnimationEnd(FadeAnimation animator);

		void onAnimationCancel(FadeAnimation animator);

		void onAnimationRepeat(FadeAnimation animator);

		@Override
		default void onStart(AnimatorCompat animation) {
			onAnimationStart((FadeAnimation) animation);
		}

		@Override
		default void onEnd(AnimatorCompat animation) {
			onAnimationEnd((FadeAnimation) animation);
		}

		@Override
		default void onCancel(AnimatorCompat animation) {
			onAnimationCancel((FadeAnimation) animation);
		}

		@Override
		default void onRepeat(AnimatorCompat animation) {
			onAnimationRepeat((FadeAnimation) animation);
		}
	}
}
