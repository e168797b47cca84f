/*
 * Callback type that receives an AdRevenueValues report for one ad revenue event.
 */
package com.caldalix.mylib.barrelads;

public interface BarrelAdsAdRevenue {

    void run(AdRevenueValues adRevenueValues);

}
