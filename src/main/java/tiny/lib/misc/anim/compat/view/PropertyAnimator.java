package tiny.lib.misc.anim.compat.view;

import android.support.annotation.NonNull;
import android.view.View;

import tiny.lib.misc.anim.compat.animator.Animator;
import tiny.lib.misc.support.anim.view.ViewAnimation;

/**
 * Animates a view's vertical offset: ViewAnimation under the names its callers use.
 */
public final class PropertyAnimator extends ViewAnimation<PropertyAnimator> implements Animator {

	private PropertyAnimator(@NonNull View view) {
		super(view);
	}

	@NonNull
	public static PropertyAnimator animate(@NonNull View view) {
		return new PropertyAnimator(view);
	}

	@NonNull
	public PropertyAnimator offsetY(float offset) {
		translationY(offset);
		return this;
	}
}
