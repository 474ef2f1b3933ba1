package tiny.lib.misc.b.a.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewPropertyAnimator;

import tiny.lib.misc.b.a.a.a_2;

/**
 * Animates a view's properties over the platform's View.animate(): a(View) begins, c(float)
 * sets the target alpha, a(long) the duration, a(a_3) the listener, a() starts.
 */
public final class b_2 extends a_2 {
	private final ViewPropertyAnimator animator;

	private b_2(@NonNull View view) {
		// A view keeps one animator, so a listener set by an earlier animation is dropped.
		animator = view.animate().setListener(null);
	}

	@NonNull
	public static b_2 a(@NonNull View view) {
		return new b_2(view);
	}

	@NonNull
	public b_2 c(float alpha) {
		animator.alpha(alpha);
		return this;
	}

	@NonNull
	public b_2 a(long duration) {
		animator.setDuration(duration);
		return this;
	}

	@NonNull
	public b_2 a(@NonNull final a_3 listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.a(b_2.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.b(b_2.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.c(b_2.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.d(b_2.this);
			}
		});
		return this;
	}

	public void a() {
		animator.start();
	}
}
