// Stand-in for AppLovin MAX (part of stubs/). A banner or MREC ad unit: a blank view that can be
// added to a container. loadAd loads a blank ad and reports it loaded on the main thread; a blank
// ad has nothing to refresh. It is built with the context the SDK instance keeps, so
// AppLovinSdk.getInstance must have been called first.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;
    /**
     * Kept as set; a blank ad pays nothing, so it is never called.
     */
    private MaxAdRevenueListener revenueListener;

    /**
     * A banner.
     */
    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat) {
        super(AppLovinSdk.getApplicationContext());
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new MaxAd(adFormat, adUnitId)));
    }

    /**
     * Extra parameters tune the ad networks' behaviour; with no networks, none applies.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
