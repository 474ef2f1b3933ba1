/*
 * Full-screen window laid over other applications that shows a lock pattern with reject and ignore
 * buttons. show builds window parameters for the running API level, creates the view and adds it
 * through a WindowManager kept in a static field; dismiss removes it through that same manager, so
 * show must have run first. Callers reach the pattern view and buttons through the getters and
 * attach a pattern listener.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import fennevio.apps.security.firewall.R;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.ui.widget.LockPatternView;

public final class PatternOverlayView extends FrameLayout {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static PatternOverlayView show(Context context) {
		// Hardware acceleration is requested only from Honeycomb on; older releases get just
		// full-screen and not-touch-modal.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? //@formatter:off
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED

				:

				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				//@formatter:on
		;

		// A system alert window is drawn above other applications' windows; from API 26 only as an
		// application overlay.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, flags);

		final PatternOverlayView v = new PatternOverlayView(context);
		// Taken from the application-wide AppResources context rather than the passed one, and
		// stored statically, so every instance dismisses through it.
		windowManager = (WindowManager) AppResources.context.getSystemService(Context.WINDOW_SERVICE);
		// A transparent format lets areas the layout leaves undrawn show what lies beneath.
		params.format = PixelFormat.TRANSPARENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			params.systemUiVisibility = View.STATUS_BAR_HIDDEN;
		}

		windowManager.addView(v, params);
		return v;
	}

	private static WindowManager windowManager;

	private LockPatternView lockView;
	private FlatButton rejectButton, ignoreButton;

	public PatternOverlayView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this frame without attaching, so it is added explicitly with the
		// AdSizes value next.
		View view = inflater.inflate(R.layout.in_call_pattern_activity, this, false);
		AdSizes sizes = AdSizes.getInstance();
		addView(view, sizes.position);

		lockView = (LockPatternView) findViewById(R.id.lockView);
		rejectButton = (FlatButton) findViewById(R.id.btnReject);
		ignoreButton = (FlatButton) findViewById(R.id.btnIgnore);
	}

	public final void dismiss() {
		// Relies on the static manager set by the latest show call.
		windowManager.removeView(this);
	}

	public final FlatButton getIgnoreButton() {
		return ignoreButton;
	}

	public final LockPatternView getLockView() {
		return lockView;
	}

	public final FlatButton getRejectButton() {
		return rejectButton;
	}

	public final void setOnPatternListener(LockPatternView.OnPatternListener onPatternListener) {
		lockView.setOnPatternListener(onPatternListener);
	}
}
