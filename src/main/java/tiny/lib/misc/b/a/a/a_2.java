package tiny.lib.misc.b.a.a;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * A running view animation, as handed to its listener.
 */
public interface a_2 {

	/**
	 * Listener of a view animation: told when it starts, ends, is cancelled or repeats.
	 */
	interface a_3 extends AnimatorCompat.Listener {
		void onAnimationStart(a_2 animator);

		void onAnimationEnd(a_2 animator);

		void onAnimationCancel(a_2 animator);

		void onAnimationRepeat(a_2 animator);

		@Override
		default void onStart(AnimatorCompat animation) {
			onAnimationStart((a_2) animation);
		}

		@Override
		default void onEnd(AnimatorCompat animation) {
			onAnimationEnd((a_2) animation);
		}

		@Override
		default void onCancel(AnimatorCompat animation) {
			onAnimationCancel((a_2) animation);
		}

		@Override
		default void onRepeat(AnimatorCompat animation) {
			onAnimationRepeat((a_2) animation);
		}
	}
}
