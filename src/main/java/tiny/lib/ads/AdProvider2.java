package tiny.lib.ads;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * This interface must be implemented by each ads provider.
 */
public interface AdProvider2 {

	boolean isBanner();

	boolean isInterstitial();

	/**
	 * Reports through the callback. AdInjector caches the provider on onAdCached, and optional
	 * loads move to the next provider on onAdFailed.
	 */
	void load(Activity activity, AdCallback callback);

	/**
	 * AdInjector returns this result from showInterstitial.
	 */
	boolean show(AdCallback callback);

	/**
	 * Called by container to show an ad in it.
	 */
	void showIn(AdContainer adContainer);

	/**
	 * Called by container on remove from view.
	 */
	void removeFrom(AdContainer adContainer);

	/**
	 * Passes container to prepare resume for ads SDK.
	 * @param adContainer which hosts ads
	 */
	void resumeIn(@NonNull AdContainer adContainer);

	/**
	 * Pauses ads in single container instance.
	 *
	 * @param container which hosts ads
	 */
	void pauseIn(@NonNull AdContainer container);

	/**
	 * Passes consent to monetization provider.
	 */
	void setPersonalizedAdsConsent(boolean consent);
}
