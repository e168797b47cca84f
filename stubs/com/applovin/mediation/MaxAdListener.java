// Stand-in for AppLovin MAX (part of stubs/). What a full-screen ad reports while it loads and
// shows. The stand-in calls it on the main thread.
package com.applovin.mediation;

public interface MaxAdListener {

    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

}
