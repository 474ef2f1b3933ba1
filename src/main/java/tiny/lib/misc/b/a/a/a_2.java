package tiny.lib.misc.b.a.a;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * A running view animation, as handed to its listener.
 */
public interface a_2 {

	/**
	 * Listener of a view animation: a = started, b = ended, c = cancelled, d = repeated.
	 */
	interface a_3 extends AnimatorCompat.Listener {
		void a(a_2 animator);

		void b(a_2 animator);

		void c(a_2 animator);

		void d(a_2 animator);

		@Override
		default void onStart(AnimatorCompat animation) {
			a((a_2) animation);
		}

		@Override
		default void onEnd(AnimatorCompat animation) {
			b((a_2) animation);
		}

		@Override
		default void onCancel(AnimatorCompat animation) {
			c((a_2) animation);
		}

		@Override
		default void onRepeat(AnimatorCompat animation) {
			d((a_2) animation);
		}
	}
}
