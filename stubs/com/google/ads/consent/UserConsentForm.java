// Stand-in for Google's ad consent SDK (com.google.ads.consent, not served by a registry). The form's page comes
// from the consent server, which can't be had: loading it fails, so it is never shown.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;
import java.util.List;

public final class UserConsentForm {

    private final UserConsentFormListener listener;

    private UserConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        if (listener != null) {
            listener.onConsentFormError("No consent server");
        }
    }

    /** Never reached: the form never loads. */
    public void show() {
    }

    public static final class Builder {

        private final Context context;
        private final URL privacyPolicyUrl;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;
        private List<AdProvider> adProviders;
        private UserConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public Builder withAdProviders(List<AdProvider> adProviders) {
            this.adProviders = adProviders;
            return this;
        }

        public Builder withListener(UserConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public UserConsentForm build() {
            return new UserConsentForm(this);
        }
    }
}
