package tiny.lib.misc.support.anim.core;

/**
 * A running view animation, as handed to its listener.
 */
public abstract class AnimatorCompat {

	public interface Listener {
		void onStart(AnimatorCompat animation);

		void onEnd(AnimatorCompat animation);

		void onCancel(AnimatorCompat animation);

		void onRepeat(AnimatorCompat animation);
	}
}
