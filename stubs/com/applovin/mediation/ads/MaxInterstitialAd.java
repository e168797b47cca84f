// Stand-in for AppLovin MAX (part of stubs/). A full-screen ad unit: loadAd loads a blank ad and
// reports it loaded; showAd reports it displayed and then hidden, without showing a screen. Every
// report reaches the listener on the main thread, after the call that caused it returns.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;
    /**
     * Kept as set; a blank ad pays nothing, so it is never called.
     */
    private MaxAdRevenueListener revenueListener;
    /**
     * The ad ready to show, null before a load completes and after it is shown.
     */
    private MaxAd loadedAd = null;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loadedAd = new MaxAd(MaxAdFormat.INTERSTITIAL, adUnitId);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Uses up the loaded ad, so isReady is false until the next load. Without a loaded ad
     * nothing happens.
     */
    public void showAd(Activity activity) {
        if (loadedAd == null) {
            return;
        }
        final MaxAd ad = loadedAd;
        loadedAd = null;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> listener.onAdDisplayed(ad));
        mainHandler.post(() -> listener.onAdHidden(ad));
    }
}
