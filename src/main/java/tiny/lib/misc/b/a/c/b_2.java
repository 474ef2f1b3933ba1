package tiny.lib.misc.b.a.c;

import android.support.annotation.NonNull;
import android.view.View;

import tiny.lib.misc.b.a.a.FadeAnimation;
import tiny.lib.misc.support.anim.view.ViewAnimation;

/**
 * Fades a view: ViewAnimation under the names its callers use. animate(View) begins, fadeTo(float)
 * sets the target alpha, duration(long) the duration, listener(Listener) the listener, run() starts.
 */
public final class b_2 extends ViewAnimation<b_2> implements FadeAnimation {

	private b_2(@NonNull View view) {
		super(view);
	}

	@NonNull
	public static b_2 animate(@NonNull View view) {
		return new b_2(view);
	}

	@NonNull
	public b_2 fadeTo(float alpha) {
		alpha(alpha);
		return this;
	}

	@NonNull
	public b_2 duration(long duration) {
		setDuration(duration);
		return this;
	}

	@NonNull
	public b_2 listener(@NonNull FadeAnimation.Listener listener) {
		setListener(listener);
		return this;
	}

	public void run() {
		start();
	}
}
