package tiny.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.text.EventBus;

/**
 * A layout to show ads of the configured providers.
 * <p>
 * The event "ADS_RE_ENABLE_EVENT" shows ads again; on a provider failure
 * {@link #rotateProvider()} switches to the next provider.
 */
public final class AdContainer extends FrameLayout implements AdCallback {

	AdProviders config;
	/**
	 * Activity in which we've started.
	 */
	@Nullable
	Activity activity;
	/**
	 * Provider requested explicitly through showAd; null means the next one is taken from the
	 * rotation list.
	 */
	AdProvider2 pendingProvider;
	/**
	 * Which ads provider will be used to show.
	 */
	@Nullable
	private AdProvider2 runningProvider;
	/**
	 * Which provider for providersList is using.
	 */
	private int providerIndex;

	/**
	 * Copy of the configuration that onConfigurationChanged diffs against; null if resources were
	 * unavailable.
	 */
	private Configuration lastConfiguration;
	/**
	 * Passed as the auto-show flag when the injector is set.
	 */
	private boolean autoShow;
	private AdInjector.BannerType bannerType;
	private String placementId;
	@SuppressWarnings({"UnusedDeclaration", "unused", "RedundantSuppression"})
	private AdListener2 adListener;
	/**
	 * Delay before retrying once all providers were tried.
	 */
	private long retryDelayMillis;
	/**
	 * Whether ads are shown automatically when the container is attached.
	 */
	private boolean showOnAttach;

	public AdContainer(@NonNull Context context) {
		super(context);
	}

	public AdContainer(@NonNull final Context context, final Activity _activity, final AdProviders _config) {
		super(context);
		// Containers built this way never auto-show on attach.
		initialize(_activity, _config, false);
	}

	/**
	 * Falls back to the current activity when none is given. Every call resets the retry delay to
	 * 60000 ms.
	 */
	private void initialize(@Nullable final Activity _activity, final AdProviders _config, final boolean autoShowAds) {
		// Use current activity as a host
		Activity hostActivity = (_activity == null) ? ActivityStack.currentActivity() : _activity;

		// The tag lets AdInjector find this container with findViewWithTag.
		setTag(AdInjector.containerTag);

		activity = hostActivity;
		config = _config;

		retryDelayMillis = 60000;

		Resources r = getResources();
		if (r != null) {
			// Copied so that later updateFrom calls leave the resources' own configuration
			// unchanged.
			lastConfiguration = new Configuration(r.getConfiguration());
		}
		showOnAttach = autoShowAds;
	}

	public final void setInjector(AdInjector injector) {
		// Re-initializes with the injector's config and the current activity; autoShow becomes the
		// show-on-attach flag.
		initialize(null, injector.config, autoShow);
	}

	/**
	 * Callback to inform ads status.
	 */
	public interface AdListener2 {

	}

	/**
	 * Setter for {@link #adListener}.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public final void setAdListener(AdListener2 listener) {
		adListener = listener;
	}

	final EventBus.EventListener eventListener = new EventBus.EventListener() {
		@Override
		public final void onEvent(String event, Object... params) {
			// Re-enabling retries the pending provider if there is one, otherwise the next one in
			// rotation.
			if ("ADS_RE_ENABLE_EVENT".equals(event)) {
				if (pendingProvider != null) {
					showAd(pendingProvider);
				} else {
					showNextAd();
				}
			}
		}
	};


	public final void showAd(AdProvider2 forProvider) {

		// Stored before any check so that re-enable and attach retry this same provider.
		pendingProvider = forProvider;

		try {
			// A missing activity or config is only logged. A null config then fails at
			// getConfig().policy and is caught below.
			if (activity == null) {
				TinyLog.warnWithArg("AdContainer", "No activity found!");
			}
			if (config == null) {
				TinyLog.warnWithArg("AdContainer", "No configuration found!");
			}

			// Show ads or hide regarding on policy rules
			EventBus.register(eventListener, "ADS_RE_ENABLE_EVENT");

			// The listener is registered before the policy check, so a disabled container still
			// hears the re-enable event.
			if (getConfig().policy.isEnabled()) {
				displayAd(forProvider, false);
			} else {
				// Ads can be switched in run-time, so remove previously shown ads
				hideAds();
			}
			// Policy could not allow ads to run, but in this case we wait for ads-enable event
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("AdContainer", "showAds()", e);
		}
	}

	public final void showNextAd() {

		// Clears the explicit choice so that rotation by providerIndex applies.
		pendingProvider = null;

		try {
			if (activity == null) {
				TinyLog.warnWithArg("AdContainer", "No activity found!");
			}
			if (config == null) {
				TinyLog.warnWithArg("AdContainer", "No configuration found!");
			}

			// Show ads or hide regarding on policy rules
			EventBus.register(eventListener, "ADS_RE_ENABLE_EVENT");

			if (getConfig().policy.isEnabled()) {
				displayAd(getNextAdProvider(), false);
			} else {
				// Ads can be switched in run-time, so remove previously shown ads
				hideAds();
			}
			// Policy could not allow ads to run, but in this case we wait for ads-enable event
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("AdContainer", "showAds()", e);
		}
	}

	/**
	 * Display or re-use ads according to given provider.
	 */
	private void displayAd(@Nullable AdProvider2 provider, final boolean force) {
		// A null provider does nothing.
		if (provider != null) {
			final AdProvider2 runningAds = getRunningAdProvider();
			// The provider already running is resumed rather than recreated, unless force is set.
			if (force || (provider != runningAds)) { // Display new ad
				TinyLog.debugWithArgs("AdContainer", "Creating %s...", provider);
				// Leaves the container empty and GONE.
				removeCurrentView();
				setVisibility(VISIBLE); // We need shown visibility to re-measure views
				// Set before showIn so callbacks made during showIn see the new provider as
				// running.
				runningProvider = provider;
				provider.showIn(this);
			} else { // Resume cached ads view
				runningAds.resumeIn(this);
			}
		}
	}

	// Re-creates the ad when screen layout or orientation changes
	@Override
	protected final void onConfigurationChanged(@NonNull Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		if (lastConfiguration != null) {
			// updateFrom writes the new values into lastConfiguration and returns a bitmask of the
			// changed fields.
			final int diff = lastConfiguration.updateFrom(newConfiguration);
			if (((diff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0)
				|| ((diff & ActivityInfo.CONFIG_ORIENTATION) != 0)) {
				// Forced so the same provider is recreated for the new layout; does nothing if no
				// provider is running.
				displayAd(getRunningAdProvider(), true);
			}
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only when auto-show was requested at initialization.
		if (showOnAttach) {
			if (pendingProvider != null) {
				showAd(pendingProvider);
			} else {
				showNextAd();
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Stops re-enable events reaching a detached container; the next showAd or showNextAd
			// registers it again.
			EventBus.unregisterAll(eventListener);

			final AdProvider2 runningProvider = getRunningAdProvider();
			if (runningProvider != null) {
				// Paused, not removed, so displayAd can later resume the same provider.
				runningProvider.pauseIn(this);
			}
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("AdContainer", "onDetachedFromWindow()", e);
		}
	}

	private void removeCurrentView() {
		// Provider errors are logged so the views below are still cleared.
		try {
			AdProvider2 oldProvider = getRunningAdProvider();
			if (oldProvider != null) {
				oldProvider.removeFrom(this);
			}
		}
		catch (Exception e) {
			// Suppressed
			TinyLog.warnWithArgsAndThrowable("AdContainer", "removeCurrentAdView()", e);
		}
		// Prepare for new ads
		removeAllViews();
		setVisibility(GONE);
	}

	private void hideAds() {
		try {
			if (!getConfig().policy.isEnabled()) {
				removeCurrentView();
				runningProvider = null;
				// When ads come back, rotation starts again from the first provider.
				providerIndex = 0;
			}
		}
		catch (Exception e) {
			TinyLog.warnWithArgsAndThrowable("AdContainer", "removeAds()", e);
		}
	}

	@Nullable
	private AdProvider2 getRunningAdProvider() {
		return runningProvider;
	}

	@NonNull
	private AdProvider2 getNextAdProvider() {
		if (pendingProvider == null) {
			// Needs a non-empty list for the banner type; an empty list throws
			// IndexOutOfBoundsException.
			return getConfig().providersFor(bannerType).get(providerIndex);
		}
		return pendingProvider;
	}

	/**
	 * Returns current ads configuration.
	 */
	public final AdProviders getConfig() {
		return config;
	}

	/**
	 * Switches to the next provider of the current banner type. When the list wraps
	 * around, the next attempt is posted with a delay that grows on each wrap.
	 */
	public final void rotateProvider() {
		// Rotates only when more than one provider exists and no explicit provider was requested.
		if ((getConfig().providersFor(bannerType).size() > 1) && (pendingProvider == null)) {
			AdProvider2 next = null;
			if (pendingProvider == null) {
				final List<AdProvider2> providers = getConfig().providersFor(bannerType);

				providerIndex++;

				// Example with 3 providers: index 2 becomes 3 and wraps to 0, and no ad is shown
				// now; the retry task shows index 0 after the delay.
				if (providerIndex >= providers.size()) {
					providerIndex = 0;
				} else {
					next = providers.get(providerIndex);
				}
			} else {
				// Force to load pending provider for user, but without save into list
				next = pendingProvider;
			}

			if (next == null) { // Skipping current provider if not found
				// Each wrap adds 1000 ms to the delay: 60000, then 61000, then 62000. Only
				// initialize resets it.
				postDelayed(retryTask, retryDelayMillis);
				// Increase timeout
				retryDelayMillis += 1000;
			} else {
				displayAd(next, false);
			}
		}
	}

	private final Runnable retryTask = new Runnable() {
		@Override
		public final void run() {
			// Uses pendingProvider if set, otherwise the provider at the current index.
			displayAd(getNextAdProvider(), false);
		}
	};

	@Override
	public final void onAdCached(AdProvider2 provider) {
	}

	/**
	 * Returns context in which we're currently running.
	 */
	@Nullable
	public final Activity getActivity() {
		return activity;
	}

	/**
	 * Events from running provider.
	 */
	@Override
	public final void onAdFailed() {
		// A failure of the running provider moves rotation forward.
		rotateProvider();
	}

	/**
	 * Declares about ads type which container is able to show.
	 */
	public final void setBannerType(AdInjector.BannerType _bannerType) {
		bannerType = _bannerType;
	}

	public final AdInjector.BannerType getBannerType() {
		return bannerType;
	}

	/**
	 * Specifies custom placement id.
	 */
	public final void setPlacementId(String _placementId) {
		placementId = _placementId;
	}

	/**
	 * Returns the currently shown ad view, or null if there is none.
	 */
	@Nullable
	public final View getCurrentAdView() {
		View result = null;
		// The first child is treated as the ad view.
		if (getChildCount() > 0) {
			result = getChildAt(0);
		}
		return result;
	}
}
