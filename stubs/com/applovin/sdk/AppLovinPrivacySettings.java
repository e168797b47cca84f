// Stand-in for AppLovin MAX (part of stubs/). The user's privacy choices, set once for the
// process; the stand-in only keeps them.
package com.applovin.sdk;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent = false;
    private static boolean doNotSell = false;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }
}
