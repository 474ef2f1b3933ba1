package tiny.lib.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.layout.LayoutParamsBuilder;

public final class AdInjector {

	/**
	 * Application config to initialize settings.
	 */
	public AdProviders config;
	/**
	 * Plain Objects, so findViewWithTag matches only these exact instances.
	 */
	@Nullable
	final static Object containerTag = new Object();
	@Nullable
	public final static Object layoutTag = new Object();
	/**
	 * Monitor timings.
	 */
	private long lastShownTime;
	/**
	 * Both timestamps hold SystemClock.elapsedRealtime() values, so changes to the wall clock do
	 * not affect the intervals.
	 */
	private long lastRefreshTime;
	/**
	 * User consent to show personalized ads.
	 */
	private Boolean personalizedAdsConsent = null;

	/**
	 * Position on the screen, where ad banner is injected.
	 */
	public enum BannerPosition {
		Bottom,
		Top
	}

	/**
	 * Ad formats.
	 */
	public enum BannerType {
		Banner,
		MR,
		RichMedia
	}

	/**
	 * Internal collection of cached interstitial ads.
	 */
	private final Set<AdProvider2> cachedAds = new HashSet<>();
	/**
	 * Weak references, so tracked containers do not keep their activities alive.
	 */
	private final Set<WeakContainer<AdContainer>> containers = new HashSet<>();

	/**
	 * Holder with fully thread-safe lazy initialization.
	 */
	static final class InstanceHolder {

		@NonNull
		static AdInjector INSTANCE = AdInjector.create();

		private InstanceHolder() {}
	}

	@NonNull
	public static AdInjector getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@NonNull
	public static AdInjector create() {
		// config starts as null and must be set before any method that reads config.policy.
		return new AdInjector();
	}

	/**
	 * Injects container into android.R.id.content view.
	 */
	@Nullable
	public final AdContainer inject(@NonNull final Activity mainActivity,
	                                final BannerPosition bannerPosition) {
		// Always injects the Banner type.
		return injectIntoContent(mainActivity, bannerPosition, BannerType.Banner);
	}

	/**
	 * Injects container into android.R.id.content view.
	 */
	@Nullable
	private AdContainer injectIntoContent(@NonNull final Activity mainActivity,
	                                      final BannerPosition bannerPosition,
	                                      @NonNull final BannerType adsType) {
		View target = mainActivity.findViewById(android.R.id.content);
		// Returns null without injecting when the policy disables ads or the content view is not a
		// ViewGroup.
		if (config.policy.isEnabled() &&
		    (target != null) && (target instanceof ViewGroup)) {
			ViewGroup container = (ViewGroup) target;
			// The wrapper layout is created once per content view; later calls find it again by
			// its tag.
			LinearLayout root = container.findViewWithTag(layoutTag);
			if (root == null) {
				// The first content child moves into a vertical LinearLayout with weight 1, so the
				// ad takes only its own height.
				View useContent = container.getChildAt(0);
				if (useContent != null) {
					container.removeView(useContent);
					root = new LinearLayout(mainActivity);
					root.setGravity(Gravity.CENTER_HORIZONTAL);
					root.setTag(layoutTag);
					root.setOrientation(LinearLayout.VERTICAL);
					root.addView(useContent, LayoutParamsBuilder.defaults().weight(1f).params);
					container.addView(root);
				}
			}
			// Index 0 puts the ad above the content, and -1 appends it below. If the content had
			// no child, root is still null, so the call fails inside its try block and returns
			// null.
			return attachContainer(mainActivity,
			                       root,
			                       (bannerPosition == BannerPosition.Top)? 0 : -1,
			                       LayoutParamsBuilder.of(LayoutParamsBuilder.FULL, LayoutParamsBuilder.AUTO).params,
			                       adsType);
		}
		return null;
	}

	/**
	 * Actually attach ads view to a root.
	 */
	@Nullable
	private AdContainer attachContainer(final Activity mainActivity,
	                                    @NonNull final ViewGroup root,
	                                    final int adsPosition,
	                                    @NonNull ViewGroup.LayoutParams p,
	                                    @NonNull BannerType adsType) {
		try {
			AdContainer result = null;
			// An existing container under this root is reused rather than duplicated.
			View container = root.findViewWithTag(containerTag);
			if (container instanceof AdContainer) {
				result = (AdContainer) container;
			}
			TinyLog.debugWithArgs("AdInjector", "Found container: %s", result);

			if (result == null) {
				// New containers are built with auto-show off and are shown explicitly below.
				result = new AdContainer(root.getContext(), mainActivity, config);

				result.setTag(containerTag);
				result.setBannerType(adsType);
				result.setPlacementId(null);
				root.addView(result, adsPosition, p);

				containers.add(new WeakContainer<AdContainer>(mainActivity, result));

			} else { // Force to re-layout on top
				result.setBannerType(adsType);
				result.setPlacementId(null);
				// Removed and added again so it moves to the requested position with the new
				// params.
				result.setVisibility(View.GONE); // Visibility without change just re-measure layout
				root.removeView(result);
				root.addView(result, adsPosition, p);
				result.setVisibility(View.VISIBLE);
			}
			// Both branches end by showing the next ad in rotation.
			result.showNextAd();
			return result;
		}
		catch (Exception e) {
			// Avoid to break UX, wrap into "quite invisible"
			TinyLog.warnWithThrowable("AdInjector", e);
		}
		return null;
	}

	/**
	 * Prepares providers to display personalized ads or not.
	 */
	public final synchronized void setPersonalizedAdsConsent(boolean consent) {
		// Providers are notified only when the value changes; the first call always notifies them.
		if ((personalizedAdsConsent == null) || (personalizedAdsConsent != consent)) {
			personalizedAdsConsent = consent;
			for (AdProvider2 ap : config.allProviders) {
				try {
					// Errors are logged per provider, so the remaining providers still receive the
					// consent.
					ap.setPersonalizedAdsConsent(consent);
				}
				catch (Exception e) {
					TinyLog.warnWithThrowable("setPersonalizedAddConsent()", e);
				}
			}
		}
	}

	/**
	 * Load interstitial ads within lists.
	 * @return true if some ads are pre-loading
	 */
	private boolean loadInterstitial(final Activity activity,
	                                 final int providerIndex,
	                                 @Nullable final AdOptions options,
	                                 @Nullable final Class<? extends AdProvider2> required,
	                                 @Nullable final Class<? extends AdProvider2> fallback,
	                                 @Nullable final String placementId) {

		boolean result = false;

		if (!config.policy.isEnabled()) {
			result = false;

		} else {
			try {
				AdProvider2 provider = null;
				int nextIndex = providerIndex + 1;

				// Order of choice: the required type only; otherwise the fallback type, then the
				// first interstitial from providerIndex onward.
				if (required == null) { // Optional provider
					if (fallback != null) { // Try to find preferred
						provider = AdProviders.findProvider(config.interstitialProviders, fallback);
					}
					if (provider == null) { // Choose provider from configuration
						// Example: starting at providerIndex 1 of 3 skips the first provider.
						for (int i = providerIndex, j = config.interstitialProviders.size(); i < j; i++) {
							final AdProvider2 candidate = config.interstitialProviders.get(i);
							if (candidate.isInterstitial()) {
								provider = candidate;
								nextIndex = i + 1;
								break;
							}
						}
					}
				} else { // Force to load specified provider type if found
					provider = AdProviders.findProvider(config.interstitialProviders, required);
					if (provider == null) {
						TinyLog.warnWithArgs("AdInjector", "Can't find required provider of type %s", required.getName());
						// A missing required type returns false without trying other providers.
						return false;
					}
				}

				if (provider != null) {
					// A provider that already holds a cached ad counts as loading without starting
					// a new load.
					if (cachedAds.contains(provider)) { // Currently pending ads still valid
						result = true;
					} else {
						final int retryIndex = nextIndex;
						provider.load(activity, new AdCallback() {

							@Override
							public final void onAdFailed() {
								// Only fully optional loads rotate, retrying after the chosen
								// provider. Past the end of the list no provider is found, and the
								// chain stops.
								if ((required == null) && (fallback == null)) { // Rotate if optional
									loadInterstitial(activity, retryIndex, options, required, fallback, placementId);
								}
							}

							@Override
							public final void onAdCached(AdProvider2 provider) {
								TinyLog.debugWithArgs("AdInjector", "Cached ad for %s", provider);
								cachedAds.add(provider);
							}
						});
						result = true;
					}
				}
			}
			catch (Exception e) {
				TinyLog.warnWithThrowable("AdInjector", e);
			}
		}

		return result;
	}

	/**
	 * Preloads interstitial ads to avoid latency during show.
	 */
	public final void preloadInterstitial(final Activity activity, final AdOptions options) {
		if (config.policy.isEnabled()) {
			loadInterstitial(activity, 0, options, null, null, null);
		}
	}

	/**
	 * Shows a cached interstitial ad, or loads a new one if it can't be shown now.
	 * @return result of showing the cached ad, false if none was shown
	 */
	public final boolean showInterstitial(final Activity activity,
	                                      @Nullable final AdOptions options) {
		boolean result = false;

		try {
			AdProvider2 provider = null;

			if (!cachedAds.isEmpty()) {
				// Takes an arbitrary cached provider, in HashSet order, and removes it first, so a
				// cached ad is shown at most once.
				provider = cachedAds.iterator().next();
				cachedAds.remove(provider);
			}

			if (provider != null) {
				if (config.policy.isEnabled()) {
					// Shows only if more than minIntervalMillis has passed since the last show.
					// For example, with 30000 ms and a last show at 100000 ms, the next show may
					// happen after 130000.
					if ((provider != null) && (SystemClock.elapsedRealtime() - lastShownTime > config.minIntervalMillis)) {
						lastShownTime = SystemClock.elapsedRealtime();
						// Returns the provider's show result directly and skips the reload below.
						return provider.show(new AdCallback() {
							@Override
							public final void onAdFailed() {

							}

							@Override
							public final void onAdCached(AdProvider2 provider) {

							}
						});
					}
				}
				if (config.policy.isEnabled()) {
					// Reached when the interval blocks the show; the taken ad has already left the
					// cache, so a new load starts.
					loadInterstitial(activity, 0, options, null, null, null);
				}
			}
		}
		catch (Exception e) {
			TinyLog.warnWithThrowable("AdInjector", e);
		}

		return result;
	}

	/**
	 * Fires global event to re-enable ads.
	 */
	public static void fireReEnableEvent() {
		// Reaches every AdContainer that registered through showAd or showNextAd.
		EventBus.fire("ADS_RE_ENABLE_EVENT");
	}

	public final void onActivityResumed() {
		if (config.policy.isEnabled()) {
			for (AdProvider2 provider : config.allProviders) {
			}
		}
	}

	public final void onActivityPaused() {
		if (config.policy.isEnabled()) {
			for (AdProvider2 provider : config.allProviders) {
			}
		}
	}

	public final void onActivityStopped() {
		if (config.policy.isEnabled()) {
			for (AdProvider2 provider : config.allProviders) {
			}
		}
	}

	public final void onActivityDestroyed() {
		if (config.policy.isEnabled()) {
			for (AdProvider2 provider : config.allProviders) {
			}
		}
	}

	/**
	 * Kept with the activity's state; the providers hold none of their own to save or restore.
	 */
	public final void saveState() {
	}

	public final void restoreState() {
	}

	public final void refreshCachedAds() {
		if (config.policy.isEnabled() &&
		    (SystemClock.elapsedRealtime() - lastRefreshTime > config.minIntervalMillis)) {
			lastRefreshTime = SystemClock.elapsedRealtime();

			for (AdProvider2 provider : config.rewardedProviders) {
			}
		}
	}

	/**
	 * Wraps an object with strong reference into weak one
	 */
	public static final class WeakContainer<T> {

		public final WeakReference<Activity> activityRef;
		public final WeakReference<T> targetRef;

		public WeakContainer(Activity activity, T target) {
			// Both references are weak, so get() can return null once the object is collected.
			this(new WeakReference<>(activity), new WeakReference<>(target));
		}

		private WeakContainer(WeakReference<Activity> activity, WeakReference<T> target) {
			activityRef = activity;
			targetRef = target;
		}
	}
}
