// Stand-in for AppLovin MAX (part of stubs/). Told when an ad pays; the stand-in's blank ads pay
// nothing, so it is kept but never called.
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);

}
