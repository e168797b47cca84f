// Stand-in for AppLovin MAX (part of stubs/). What an ad view (banner, MREC) reports: the events
// of any ad, and its expanding and collapsing.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);

}
