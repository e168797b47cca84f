/*
 * Keeps one AppLovin MAX MREC view of 300x250 dp and moves it between FrameLayout containers. The
 * constructor builds and loads an ad at once, with auto refresh stopped. showMREC attaches the
 * view to a container and starts refresh. hideMREC detaches it, stops refresh and loads the next
 * ad while it is hidden. The fields adView, currentContainer and isMRECVisible carry this state
 * between calls. The class also holds standalone helpers for toasts, sums, colour darkness,
 * filtering, preferences, counting and logging.
 */
package com.caldalix.mylib.barrelads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ONLY MAX (APPLOVIN)
public class MREC {
    /**
     * Replaced by every createAndLoadMREC call; the constructor sets it, so showMREC can rely on
     * it being non-null.
     */
    private MaxAdView adView;
    /**
     * Pixel sizes are computed once from the constructor's context density and reused for every
     * new view's layout params.
     */
    private final int widthPx, heightPx;
    /**
     * True from showMREC until hideMREC; hideMREC reads it so that a second hide does not reload
     * the ad.
     */
    private boolean isMRECVisible = false;
    /**
     * Last container given to showMREC; hideMREC does not clear it.
     */
    private FrameLayout currentContainer = null;
    private final String adUnit;
    private final MaxAdRevenueListener listener;

    /**
     * widthPx and heightPx must be assigned before createAndLoadMREC, because it builds layout
     * params from them and would otherwise get 0.
     */
    MREC(Context context, String adUnit, MaxAdRevenueListener listener) {
        this.adUnit = adUnit;
        this.listener = listener;
        widthPx = AppLovinSdkUtils.dpToPx(context, 300);
        heightPx = AppLovinSdkUtils.dpToPx(context, 250);
        createAndLoadMREC();
    }

    /**
     * Builds a new view each call and stops auto refresh before the first load, so the ad does not
     * rotate until showMREC restarts refresh.
     */
    public void createAndLoadMREC() {
        adView = new MaxAdView(adUnit, MaxAdFormat.MREC);
        adView.setListener(getListener());
        if (listener != null) {
            adView.setRevenueListener(listener);
        }
        stopRefresh();
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        adView.setBackgroundColor(Color.WHITE);
        adView.loadAd();
    }

    private void stopRefresh() {
        if (adView == null) return;
        // The extra parameter is set before stopAutoRefresh so that the pause request carries it.
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        adView.stopAutoRefresh();
    }

    public void showMREC(FrameLayout container) {
        // Clears every child of the previous container, not only the ad; passing the same
        // container again empties it and then re-adds the ad.
        if (currentContainer != null) {
            currentContainer.removeAllViews();
        }
        currentContainer = container;
        // A view may have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if ((adView.getParent() != null) && (adView.getParent() instanceof ViewGroup))
            ((ViewGroup) adView.getParent()).removeView(adView);
        currentContainer.addView(adView);
        adView.startAutoRefresh();
        isMRECVisible = true;
    }

    public void hideMREC() {
        // Detaching happens even when the ad is already hidden.
        if (currentContainer != null) {
            currentContainer.removeView(adView);
        }
        // Past this point only a visible ad is processed, so repeated hides trigger one reload,
        // not several.
        if (!isMRECVisible)
            return;
        if (adView != null) {
            stopRefresh();
            // Preloads a new ad while hidden so the next showMREC has fresh content.
            adView.loadAd();
        }
        isMRECVisible = false;
    }

    /**
     * All eight callbacks are empty; only the optional revenue listener reacts to ad events.
     */
    private MaxAdViewAdListener getListener() {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }
        };
    }
    /**
     * Null or empty text is swapped for a fixed message before the short toast is shown.
     */
    public void displayMessage(Context context, String message) {
        if (message == null || message.isEmpty()) {
            message = "Default Message";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null array yields 0; the int total wraps on overflow, for example Integer.MAX_VALUE plus 1
     * gives Integer.MIN_VALUE.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        if (numbers != null) {
            for (int number : numbers) {
                sum += number;
            }
        }
        return sum;
    }

    public boolean isColorDark(int color) {
        // Weighted brightness from 0 to 1 is inverted: white gives 0 (not dark), black gives 1
        // (dark), grey 128 gives about 0.498 (not dark).
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public List<String> filterStrings(List<String> list, String filter) {
        List<String> filteredList = new ArrayList<>();
        // A null list or a null filter gives an empty list; the match is case-sensitive.
        if (list != null && filter != null) {
            for (String item : list) {
                if (item.contains(filter)) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }

    public void saveToPreferences(Context context, String key, String value) {
        // Any null argument makes the call do nothing; apply writes to "MyPrefs" asynchronously.
        if (context == null || key == null || value == null) return;
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A null array gives an empty map; for ["a","b","a"] the result is {a=2, b=1}.
     */
    public Map<String, Integer> countOccurrences(String[] array) {
        Map<String, Integer> occurrences = new HashMap<>();
        if (array != null) {
            for (String item : array) {
                if (occurrences.containsKey(item)) {
                    occurrences.put(item, occurrences.get(item) + 1);
                } else {
                    occurrences.put(item, 1);
                }
            }
        }
        return occurrences;
    }

    /**
     * When the tag or the message is null, a fixed text is logged under "Debug".
     */
    public void logDebugInfo(String tag, String message) {
        if (tag == null || message == null) {
            Log.d("Debug", "No message provided");
        } else {
            Log.d(tag, message);
        }
    }


}
