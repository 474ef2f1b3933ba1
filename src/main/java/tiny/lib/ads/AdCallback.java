package tiny.lib.ads;

/**
 * Callback interface to inform ads status.
 */
public interface AdCallback {

	/**
	 * AdContainer responds by rotating to its next provider.
	 */
	void onAdFailed();

	/**
	 * Interstitial ads are cached in memory and ready to show.
	 */
	public void onAdCached(AdProvider2 provider);
}
