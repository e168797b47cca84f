/*
 * Lets a component obtain the app's shared BarrelAds instance from the activity implementing it.
 */
package com.caldalix.mylib.barrelads;

public interface BarrelAdsActivity {

    BarrelAds getBarrelAds();

}
