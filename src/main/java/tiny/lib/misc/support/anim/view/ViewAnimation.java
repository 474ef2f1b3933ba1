package tiny.lib.misc.support.anim.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewPropertyAnimator;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * Animates a view's translation and alpha over the platform's View.animate(). The other view
 * animation names (ViewTween, PropertyAnimator, ViewFader) extend it, T being their own type that the
 * chained calls return; their listeners reach it through AnimatorCompat.Listener.
 */
public class ViewAnimation<T extends ViewAnimation<T>> extends AnimatorCompat {
	private final ViewPropertyAnimator animator;

	protected ViewAnimation(@NonNull View view) {
		// A view keeps one animator, so a listener set by an earlier animation is dropped.
		animator = view.animate().setListener(null);
	}

	@NonNull
	public static ViewAnimation<?> animate(@NonNull View view) {
		return new ViewAnimation(view);
	}

	@NonNull
	public T alpha(float value) {
		animator.alpha(value);
		return (T) this;
	}

	@NonNull
	public T translationX(float value) {
		animator.translationX(value);
		return (T) this;
	}

	@NonNull
	public T translationY(float value) {
		animator.translationY(value);
		return (T) this;
	}

	@NonNull
	public T setDuration(long duration) {
		animator.setDuration(duration);
		return (T) this;
	}

	@NonNull
	public T setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
		return (T) this;
	}

	@NonNull
	public T setListener(@NonNull final Listener listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onStart(ViewAnimation.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onEnd(ViewAnimation.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onCancel(ViewAnimation.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onRepeat(ViewAnimation.this);
			}
		});
		return (T) this;
	}

	public void start() {
		animator.start();
	}
}
