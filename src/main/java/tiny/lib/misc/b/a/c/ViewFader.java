package tiny.lib.misc.b.a.c;

import android.support.annotation.NonNull;
import android.view.View;

import tiny.lib.misc.b.a.a.FadeAnimation;
import tiny.lib.misc.support.anim.view.ViewAnimation;

/**
 * Fades a view: ViewAnimation under the names its callers use. animate(View) begins, fadeTo(float)
 * sets the target alpha, duration(long) the duration, listener(Listener) the listener, run() starts.
 */
public final class ViewFader extends ViewAnimation<ViewFader> implements FadeAnimation {

	private ViewFader(@NonNull View view) {
		super(view);
	}

	@NonNull
	public static ViewFader animate(@NonNull View view) {
		return new ViewFader(view);
	}

	@NonNull
	public ViewFader fadeTo(float alpha) {
		alpha(alpha);
		return this;
	}

	@NonNull
	public ViewFader duration(long duration) {
		setDuration(duration);
		return this;
	}

	@NonNull
	public ViewFader listener(@NonNull FadeAnimation.Listener listener) {
		setListener(listener);
		return this;
	}

	public void run() {
		start();
	}
}
