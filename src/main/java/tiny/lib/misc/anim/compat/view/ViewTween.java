package tiny.lib.misc.anim.compat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewPropertyAnimator;

import tiny.lib.misc.anim.compat.animation.TweenAnimation;

/**
 * Animates a view's translation and alpha over the platform's View.animate().
 */
public final class ViewTween extends TweenAnimation {
	private final ViewPropertyAnimator animator;

	private ViewTween(@NonNull View view) {
		// A view keeps one animator, so a listener set by an earlier animation is dropped.
		animator = view.animate().setListener(null);
	}

	@NonNull
	public static ViewTween animate(@NonNull View view) {
		return new ViewTween(view);
	}

	@NonNull
	public ViewTween translationX(float value) {
		animator.translationX(value);
		return this;
	}

	@NonNull
	public ViewTween translationY(float value) {
		animator.translationY(value);
		return this;
	}

	@NonNull
	public ViewTween alpha(float value) {
		animator.alpha(value);
		return this;
	}

	@NonNull
	public ViewTween duration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	@NonNull
	public ViewTween listener(@NonNull final Listener listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(ViewTween.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(ViewTween.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(ViewTween.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(ViewTween.this);
			}
		});
		return this;
	}

	public void start() {
		animator.start();
	}
}
