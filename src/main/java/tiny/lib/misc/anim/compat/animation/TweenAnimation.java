package tiny.lib.misc.anim.compat.animation;

/**
 * A running view animation, as handed to its listener.
 */
public abstract class TweenAnimation {

	public interface Listener {
		void onAnimationStart(TweenAnimation animation);

		void onAnimationEnd(TweenAnimation animation);

		void onAnimationCancel(TweenAnimation animation);

		void onAnimationRepeat(TweenAnimation animation);
	}
}
