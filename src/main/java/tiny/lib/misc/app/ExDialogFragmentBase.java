/*
 * Dialog fragment base whose view and fields come from FragmentInjector. In lazy mode,
 * onViewCreated submits a task that injects the view and calls onLazyViewCreated. The task then
 * waits on activityCreated until onActivityCreated stores the saved state and notifies, and only
 * then calls onLazyActivityCreated. Otherwise both hooks run inline in lifecycle order. setLoading
 * fades a loading view into and out of the main container through ExFactory's UI handler.
 */
package tiny.lib.misc.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.concurrent.atomic.AtomicBoolean;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.inject.FragmentInjector;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.UiRunnable;

@SuppressLint("ValidFragment")
class ExDialogFragmentBase extends DialogFragment implements View.OnClickListener, ExLazyView {

	/**
	 * Serves as both the flag and the monitor that pass the activity-created signal from
	 * onActivityCreated to the waiting lazy task.
	 */
	final AtomicBoolean activityCreated = new AtomicBoolean(false);
	View lazyView;
	ViewGroup containerView;
	boolean isLazy;
	int realViewResId;
	Bundle activityCreatedBundle;

	public ExDialogFragmentBase() {}

	/**
	 * Arguments go through setArguments, so the framework restores them when it recreates the
	 * fragment with the no-argument constructor.
	 */
	public ExDialogFragmentBase(Bundle args) {
		this();
		setArguments(args);
	}

	protected void onBeforeApplyContent(Bundle savedInstanceState) {

	}

	protected void onLazyViewCreated(View view, Bundle savedInstanceState) {

	}

	protected void onLazyActivityCreated(Bundle savedInstanceState) {

	}

	protected Animation getFadeAnimation(float alphaFrom, float alphaTo, long duration) {
		final AlphaAnimation fadeInAnimation = new AlphaAnimation(alphaFrom, alphaTo);
		fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		fadeInAnimation.setDuration(duration);

		return fadeInAnimation;
	}

	/**
	 * Does nothing when no loading view is set. Showing fades alpha from 0 to the given value over
	 * 400 ms, so setLoading(true, 0.5f) ends half opaque.
	 */
	protected void setLoading(final boolean visible, final float alpha) {
		ExFactory.post(new Runnable() {
			@Override
			public void run() {
				if (lazyView != null) {
					if (visible) {
						Animation fadeInAnimation = getFadeAnimation(0, alpha, 400);

						// containerView must already be set, and lazyView must have no parent,
						// since addView rejects a child that already has one.
						containerView.addView(lazyView, AdSizes.getDefault().layoutParams);
						lazyView.setVisibility(View.VISIBLE);
						lazyView.setAnimation(fadeInAnimation);

						fadeInAnimation.startNow();
					} else {
						containerView.removeView(lazyView);
					}
				}
			}
		});
	}

	protected void setLoading(final boolean visible) {
		setLoading(visible, 1.0f);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		onBeforeApplyContent(savedInstanceState);

		if (isLazy) {
			ExExecutor.submitCached(new UiRunnable() {
				@Override
				public void run() {
					FragmentInjector.injectFragment(ExDialogFragmentBase.this, view, ExDialogFragmentBase.class);
					onLazyViewCreated(view, savedInstanceState);

					// The loop guards against spurious wakeups. An interrupt ends the wait early,
					// and the hook below still runs, possibly with a null bundle.
					if (!activityCreated.get()) {
						try {
							synchronized (activityCreated) {
								while (!activityCreated.get()) {
									activityCreated.wait();
								}
							}
						} catch (InterruptedException ignored) {

						}
					}

					onLazyActivityCreated(activityCreatedBundle);
					onUiThread(new Runnable() {
						@Override
						public void run() {
							if (lazyView != null) {
								try {
									lazyView.getParent();
								} catch (Exception e) {
									return;
								}
							}
						}
					});
				}
			});
		} else {
			FragmentInjector.injectFragment(this, view, ExDialogFragmentBase.class);
			onLazyViewCreated(view, savedInstanceState);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isLazy) {
			// The bundle is stored before the flag is set inside the lock, so the waiting task
			// sees it after waking.
			activityCreatedBundle = savedInstanceState;
			synchronized (activityCreated) {
				activityCreated.set(true);
				activityCreated.notify();
			}
		} else {
			onLazyActivityCreated(savedInstanceState);
		}
	}

	@Deprecated
	public <T extends View> T findViewByIdEx(int id) {
		// Returns null before the view exists. The unchecked cast fails at the caller if T does
		// not match.
		return getView() != null ? (T) getView().findViewById(id) : null;
	}

	public <T extends View> T findViewByIdEx(@Nullable View view, int id) {
		return view != null ? (T) view.findViewById(id) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the injector returns null, the superclass view is used and also stored as the
		// container, so it must be a ViewGroup or null.
		View view = FragmentInjector.createFragmentView(this, inflater, container);

		if (view == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
			setMainView(view);
		}

		return view;
	}

	public void post(Runnable run) {
		ExFactory.post(run);
	}

	public void postDelayed(Runnable run, long delayMillis) {
		ExFactory.postDelayed(run, delayMillis);
	}


	public void setErrorView(View errorView) {

	}

	@Override
	public void setLoadingView(View loadingView) {
		this.lazyView = loadingView;
	}

	public void setMainView(View mainView) {
		containerView = (ViewGroup) mainView;
	}

	@Override
	public void setLazy(boolean lazy) {
		isLazy = lazy;
	}

	@Override
	public void setRealViewResId(int realViewResId) {
		this.realViewResId = realViewResId;
	}
}
