package tiny.lib.misc.anim.compat.animator;

/**
 * A running view animation, as handed to its listener.
 */
public abstract class Animator {

	public interface AnimatorListener {
		void onAnimationStart(Animator animator);

		void onAnimationEnd(Animator animator);

		void onAnimationCancel(Animator animator);

		void onAnimationRepeat(Animator animator);
	}
}
