// Stand-in for AppLovin MAX (part of stubs/). What initialisation hands to its listener; it
// carries nothing but the consent-flow geography type the settings use.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }

    /**
     * Where the consent flow treats the user as being, for testing the flow.
     */
    public enum ConsentFlowUserGeography {
        GDPR
    }
}
