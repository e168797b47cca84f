// Stand-in for AppLovin MAX (part of stubs/). The settings of the SDK instance; it holds the
// terms and privacy policy flow settings, which are kept but show no consent screen.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinSdkSettings {

    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    AppLovinSdkSettings() {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    /**
     * The consent flow shown at start-up: whether it is on, the privacy policy it links to and,
     * for testing, the geography it assumes.
     */
    public static class TermsAndPrivacyPolicyFlowSettings {

        private boolean enabled = false;
        private Uri privacyPolicyUri = null;
        private AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography = null;

        TermsAndPrivacyPolicyFlowSettings() {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
            this.privacyPolicyUri = privacyPolicyUri;
        }

        public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography) {
            this.debugUserGeography = debugUserGeography;
        }
    }
}
