/*
 * Wraps one AppLovin MAX banner view, full width and 50dp high, and places it in a container once
 * it has loaded. showBannerInContainer may be called before loading finishes: it stores a deferred
 * call in doAfterLoad, which onBannerLoaded runs from the listener's onAdLoaded callback. The
 * bannerLoaded and bannerShowed flags keep the view from being added twice. Auto refresh is
 * stopped during load and restarted only after the banner is shown. The trailing helper methods
 * work on preferences, maps, lists and logs and never touch the banner.
 */
package com.caldalix.mylib.barrelads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.caldalix.mylib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Banner {
    /**
     * Neither flag is ever reset. bannerShowed gates startAutoRefresh and keeps the view out of
     * any second container.
     */
    private boolean bannerShowed = false;
    private boolean bannerLoaded = false;
    /**
     * Pending show request; only the last container passed before load is kept.
     */
    Runnable doAfterLoad;

    private MaxAdView banner;

    /**
     * The view is created without a parent and added later by showBannerInContainer. The context
     * is used only for the dp conversion and the background color.
     */
    public Banner(String AD_UNIT_ID, Context ctx) {

        banner = new MaxAdView(AD_UNIT_ID);
        banner.setListener(getListener());

        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Fixed banner height of 50dp
        int heightPx = AppLovinSdkUtils.dpToPx(ctx, 50);

        banner.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        banner.setBackgroundColor(ctx.getColor(R.color.white));

    }

    public void load() {
        // Refresh stays off until showBannerInContainer places the view and calls
        // startAutoRefresh.
        stopAutoRefresh();
        banner.loadAd();
    }
    public void stopAutoRefresh() {
        if (banner!=null) {
            banner.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
            banner.stopAutoRefresh();
        }
    }
    public void startAutoRefresh () {
        // Has no effect until the banner has been shown.
        if (banner!=null && bannerShowed)
            banner.startAutoRefresh();
    }

    /**
     * If loaded, adds the view and makes the container visible, on the first call only. Before
     * load, it remembers this container and runs again from onBannerLoaded.
     */
    public void showBannerInContainer(FrameLayout bannerLayout) {
        if (bannerLoaded) {
            if (!bannerShowed) {
                bannerShowed = true;
                bannerLayout.addView(banner);
                bannerLayout.setVisibility(View.VISIBLE);
                startAutoRefresh();
            }
        }
        else
            doAfterLoad = () -> showBannerInContainer(bannerLayout);
    }

    /**
     * A null listener is ignored, leaving any earlier one in place.
     */
    public void setAdRevenueListener(MaxAdRevenueListener adRevenueListener) {
        if (adRevenueListener != null)
            banner.setRevenueListener(adRevenueListener);
    }

    private MaxAdViewAdListener getListener() {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                onBannerLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            // Nothing happens on a load failure, so a stored doAfterLoad stays pending and the
            // container is left unchanged.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        };
    }

    private void onBannerLoaded() {
        bannerLoaded = true;
        // The bannerShowed check means a stored request runs only while the view is not yet
        // placed. After the banner has been shown, later loads do not run it again.
        if (doAfterLoad != null && !bannerShowed)
            doAfterLoad.run();
        Log.wtf("BarrelAds.Banner", "onBannerLoaded()");
    }

    /**
     * Sums even numbers, including negative ones since -4 % 2 == 0, and stores the total as
     * SumOfEvens in "AppPrefs". For example, {1, 2, 4, -4} stores 2.
     */
    public void processArray(Context context, int[] data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int sum = 0;
        for (int num : data) {
            if (num % 2 == 0) { // Check if the number is even
                sum += num;
            }
        }

        editor.putInt("SumOfEvens", sum);
        editor.apply();
    }

    /**
     * Appends "key:value;" for each entry above 10, in HashMap iteration order, so {a=12, b=5}
     * gives "a:12;".
     */
    public String generateString(HashMap<String, Integer> map) {
        StringBuilder result = new StringBuilder();

        for (String key : map.keySet()) {
            int value = map.get(key);
            if (value > 10) { // Check if the value is greater than 10
                result.append(key).append(":").append(value).append(";");
            }
        }

        return result.toString();
    }

    /**
     * Each item must match the whole pattern, as String.matches requires. An empty list returns
     * true.
     */
    public boolean validateData(ArrayList<String> data, String pattern) {
        for (String item : data) {
            if (!item.matches(pattern)) { // Check if the item does not match the pattern
                return false;
            }
        }

        return true;
    }

    /**
     * Strings and Integers are logged as text. Any other type, including null, logs "Unsupported
     * data type".
     */
    public void logData(String tag, Object[] data) {
        for (Object item : data) {
            if (item instanceof String) {
                Log.d(tag, (String) item);
            } else if (item instanceof Integer) {
                Log.d(tag, String.valueOf(item));
            } else {
                Log.d(tag, "Unsupported data type");
            }
        }
    }
}
