// Stand-in for AppLovin MAX (part of stubs/). The ad handed to listeners: a blank ad of one
// format and ad unit, served by no network and earning nothing.
package com.applovin.mediation;

public class MaxAd {

    private static final String NETWORK_NAME = "Blank";

    private final MaxAdFormat format;
    private final String adUnitId;

    public MaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * A blank ad pays nothing.
     */
    public double getRevenue() {
        return 0;
    }
}
