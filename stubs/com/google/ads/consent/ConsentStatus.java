// Stand-in for Google's ad consent SDK (com.google.ads.consent, not served by a registry): the consent statuses.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
