/*
 * Labels which kind of ad a revenue report belongs to when it is passed to analytics.
 */
package com.caldalix.mylib.barrelads;

public enum BarrelAdsFormat {
    MREC,
    BANNER,
    INTERSTITIAL
}
