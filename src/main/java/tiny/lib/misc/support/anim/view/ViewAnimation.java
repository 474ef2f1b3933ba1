package tiny.lib.misc.support.anim.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewPropertyAnimator;

import tiny.lib.misc.support.anim.core.AnimatorCompat;

/**
 * Animates a view's translation and alpha over the platform's View.animate().
 */
public final class ViewAnimation extends AnimatorCompat {
	private final ViewPropertyAnimator animator;

	private ViewAnimation(@NonNull View view) {
		// A view keeps one animator, so a listener set by an earlier animation is dropped.
		animator = view.animate().setListener(null);
	}

	@NonNull
	public static ViewAnimation animate(@NonNull View view) {
		return new ViewAnimation(view);
	}

	@NonNull
	public ViewAnimation alpha(float value) {
		animator.alpha(value);
		return this;
	}

	@NonNull
	public ViewAnimation translationX(float value) {
		animator.translationX(value);
		return this;
	}

	@NonNull
	public ViewAnimation translationY(float value) {
		animator.translationY(value);
		return this;
	}

	@NonNull
	public ViewAnimation setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	@NonNull
	public ViewAnimation setListener(@NonNull final Listener listener) {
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
		return this;
	}

	public void start() {
		animator.start();
	}
}
