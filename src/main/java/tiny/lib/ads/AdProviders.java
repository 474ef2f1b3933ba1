package tiny.lib.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ads providers configuration.
 */
public final class AdProviders {

	/**
	 * Ad formats definitions.
	 */
	public enum AdFormat {

		Banner("banner"),
		Interstitial("interstitial");

		final public String label;

		AdFormat(String _label) {
			label = _label;
		}
	}

	/**
	 * Should be implemented to produce policies.
	 */
	public interface Policy {

		/**
		 * Indicates whether ads are allowed to run.
		 *
		 * @return true if policy allows to run ads, false otherwise
		 */
		boolean isEnabled();
	}

	/**
	 * Common policy.
	 */
	public Policy policy;

	/**
	 * Minimal interval between interstitial ads.
	 */
	public long minIntervalMillis;
	/**
	 * Default cache timeout of 60000 ms, one minute.
	 */
	long cacheTimeoutMillis = 60000L;

	/**
	 * Stores initialized ads providers
	 */
	final List<AdProvider2> bannerProviders = new ArrayList<>();
	final List<AdProvider2> interstitialProviders = new ArrayList<>();
	final List<AdProvider2> richMediaProviders = new ArrayList<>();
	final List<AdProvider2> mrProviders = new ArrayList<>();
	final List<AdProvider2> rewardedProviders = new ArrayList<>();
	/**
	 * Insertion-ordered set: a provider added twice appears once, and consent updates reach
	 * providers in the order they were added.
	 */
	final Set<AdProvider2> allProviders = new LinkedHashSet<>();

	/**
	 * Matches on the exact runtime class, so a subclass of providerType does not match. Returns
	 * the first match, or null for an empty list or no match.
	 */
	@Nullable
	static AdProvider2 findProvider(List<AdProvider2> list, Class<? extends AdProvider2> providerType) {
		AdProvider2 result = null;
		for (int i = 0, j = list.size(); i < j; i++) {
			final AdProvider2 provider = list.get(i);
			if (provider.getClass().equals(providerType)) {
				result = provider;
				break;
			}
		}
		return result;
	}

	/**
	 * Types not listed in the switch fall back to the banner list. A null type throws
	 * NullPointerException from the switch.
	 */
	final List<AdProvider2> providersFor(AdInjector.BannerType type) {
		switch (type) {
			case Banner:
				return bannerProviders;
			case RichMedia:
				return richMediaProviders;
			case MR:
				return mrProviders;
		}
		return bannerProviders;
	}

	/**
	 * Adds an instance of {@link AdProvider2}.
	 */
	@NonNull
	public final AdProviders add(@NonNull AdProvider2 provider, @Nullable AdProvider2... rotationProviders) {

		// A provider goes into the type lists by its own flags, so one that is both banner and
		// interstitial lands in both. The rich media, MR and rewarded lists are not filled here.
		allProviders.add(provider);
		if (provider.isBanner()) {
			bannerProviders.add(provider);
		}
		if (provider.isInterstitial()) {
			interstitialProviders.add(provider);
		}
		// Additional providers
		for (AdProvider2 ap : rotationProviders != null ? rotationProviders : new AdProvider2[0]) {
			// Each rotation provider is added through this method with no rotation list of its
			// own.
			add(ap);
		}

		return this;
	}
}
