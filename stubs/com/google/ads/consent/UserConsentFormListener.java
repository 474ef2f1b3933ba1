// Stand-in for Google's ad consent SDK (com.google.ads.consent, not served by a registry): the form listener.
package com.google.ads.consent;

public abstract class UserConsentFormListener {

    public void onConsentFormLoaded(UserConsentForm form) {
    }

    public void onConsentFormError(String errorDescription) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
