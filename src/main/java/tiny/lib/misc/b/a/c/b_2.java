package tiny.lib.misc.b.a.c;

import android.support.annotation.NonNull;
import android.view.View;

import tiny.lib.misc.b.a.a.a_2;
import tiny.lib.misc.support.anim.view.ViewAnimation;

/**
 * ViewAnimation under the obfuscated names its callers use: a(View) begins, c(float) sets the
 * target alpha, a(long) the duration, a(a_3) the listener, a() starts.
 */
public final class b_2 extends ViewAnimation<b_2> implements a_2 {

	private b_2(@NonNull View view) {
		super(view);
	}

	@NonNull
	public static b_2 a(@NonNull View view) {
		return new b_2(view);
	}

	@NonNull
	public b_2 c(float alpha) {
		alpha(alpha);
		return this;
	}

	@NonNull
	public b_2 a(long duration) {
		setDuration(duration);
		return this;
	}

	@NonNull
	public b_2 a(@NonNull a_3 listener) {
		setListener(listener);
		return this;
	}

	public void a() {
		start();
	}
}
