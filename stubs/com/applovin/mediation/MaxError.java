// Stand-in for AppLovin MAX (part of stubs/). Why an ad failed to load or to show. The stand-in's
// blank ads never fail, so it creates none itself.
package com.applovin.mediation;

public interface MaxError {

    String getMessage();

}
