package tiny.lib.misc.anim.compat.animator;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * A running view animation, as handed to its listener.
 */
public interface Animator {

	interface AnimatorListener extends AnimatorCompat.Listener {
		void onAnimationStart(Animator animator);

		void onAnimationEnd(Animator animator);

		void onAnimationCancel(Animator animator);

		void onAnimationRepeat(Animator animator);

		@Override
		default void onStart(AnimatorCompat animation) {
			onAnimationStart((Animator) animation);
		}

		@Override
		default void onEnd(AnimatorCompat animation) {
			onAnimationEnd((Animator) animation);
		}

		@Override
		default void onCancel(AnimatorCompat animation) {
			onAnimationCancel((Animator) animation);
		}

		@Override
		default void onRepeat(AnimatorCompat animation) {
			onAnimationRepeat((Animator) animation);
		}
	}
}
