// Stand-in for AppLovin MAX (part of stubs/). The formats of the ad units the app uses.
package com.applovin.mediation;

public enum MaxAdFormat {
    INTERSTITIAL,
    BANNER,
    MREC
}
