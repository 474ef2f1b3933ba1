package tiny.lib.misc.anim.compat.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewPropertyAnimator;

import tiny.lib.misc.anim.compat.animator.Animator;

/**
 * Animates a view's vertical offset over the platform's View.animate().
 */
public final class PropertyAnimator extends Animator {
	private final ViewPropertyAnimator animator;

	private PropertyAnimator(@NonNull View view) {
		// A view keeps one animator, so a listener set by an earlier animation is dropped.
		animator = view.animate().setListener(null);
	}

	@NonNull
	public static PropertyAnimator animate(@NonNull View view) {
		return new PropertyAnimator(view);
	}

	@NonNull
	public PropertyAnimator offsetY(float offset) {
		animator.translationY(offset);
		return this;
	}

	@NonNull
	public PropertyAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	@NonNull
	public PropertyAnimator setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
		return this;
	}

	@NonNull
	public PropertyAnimator setListener(@NonNull final AnimatorListener listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator animation) {
				listener.onAnimationStart(PropertyAnimator.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				listener.onAnimationEnd(PropertyAnimator.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator animation) {
				listener.onAnimationCancel(PropertyAnimator.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator animation) {
				listener.onAnimationRepeat(PropertyAnimator.this);
			}
		});
		return this;
	}

	public void start() {
		animator.start();
	}
}
