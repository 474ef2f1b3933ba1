// Stand-in for Google's ad consent SDK (com.google.ads.consent, not served by a registry): an ad provider entry.
package com.google.ads.consent;

import java.net.URL;

public class AdProvider {

    private String id;
    private String name;
    private URL privacyPolicyUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacyPolicyUrl(URL privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }
}
