package tiny.lib.misc.anim.compat.view;

import android.support.annotation.NonNull;
import android.view.View;

import tiny.lib.misc.anim.compat.animation.TweenAnimation;
import tiny.lib.misc.support.anim.view.ViewAnimation;

/**
 * Animates a view's translation and alpha: ViewAnimation under the names its callers use.
 */
public final class ViewTween extends ViewAnimation<ViewTween> implements TweenAnimation {

	private ViewTween(@NonNull View view) {
		super(view);
	}

	@NonNull
	public static ViewTween animate(@NonNull View view) {
		return new ViewTween(view);
	}

	@NonNull
	public ViewTween duration(long duration) {
		setDuration(duration);
		return this;
	}

	@NonNull
	public ViewTween listener(@NonNull TweenAnimation.Listener listener) {
		setListener(listener);
		return this;
	}
}
