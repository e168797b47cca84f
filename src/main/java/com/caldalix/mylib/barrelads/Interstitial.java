/*
 * Wraps one MaxInterstitialAd. The constructor attaches listeners and starts loading. Load
 * failures are retried with growing delays, and a successful load resets the retry count.
 * showInterIfReadyOrGo stores the caller's callback and either shows the ad or runs the callback
 * at once. When the ad closes or fails to display, the stored callback runs. On close,
 * BarrelAds.interClosed triggers the next load, and on a display failure load is called directly.
 * The interShowingNow flag tracks a show in progress. The class also has unrelated preference,
 * number and text helpers.
 */
package com.caldalix.mylib.barrelads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.caldalix.mylib.analytics.MoonAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Interstitial {

    private final MaxInterstitialAd maxInterstitialAd;

    /**
     * Counts consecutive load failures and is reset to 0 in onAdReady. It also feeds the backoff
     * exponent in onAdFailedToLoad.
     */
    private short retryAttempts = 0;

    private final short INTER_MAX_ERRORS = 3;
    private boolean interShowingNow = false;
    private boolean loadingInterErrorOccurred = false;
    private final BarrelAds barrelAds;

    /**
     * Starts the first load immediately, so creating an instance is enough to have an ad loading.
     * The revenue listener is attached only when non-null.
     */
    public Interstitial(String INTER_AD_UNIT, MaxAdRevenueListener maxAdRevenueListener, BarrelAds barrelAds) {

        this.barrelAds = barrelAds;
        maxInterstitialAd = new MaxInterstitialAd(INTER_AD_UNIT);
        maxInterstitialAd.setListener(getAdListener());
        if (maxAdRevenueListener != null) {
            maxInterstitialAd.setRevenueListener(maxAdRevenueListener);
        }

        maxInterstitialAd.loadAd();

        Log.wtf("BarrelAds.Interstitial()", "Create interstitial and start loading it");

    }

    public void load() {

        Log.wtf("BarrelAds.interstitial.load", "Start loading new inter");
        // Clears the error flag before each attempt, including backoff retries, so
        // isLoadingInterErrorOccurred only reports the most recent outcome.
        loadingInterErrorOccurred = false;
        maxInterstitialAd.loadAd();

    }

    private MaxAdListener getAdListener() {

        // Each SDK event is forwarded to a method of this class or of BarrelAds. Clicks are
        // ignored.
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {

                onAdReady();

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

                barrelAds.interShowed();

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

                onAdClosed();

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {


            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {

                onAdFailedToLoad(maxError);

            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                onAdShowFailed(maxError);

            }
        };

    }

    public boolean isInterReady() {

        return maxInterstitialAd.isReady();

    }

    public boolean isInterShowingNow() {

        return interShowingNow;

    }

    /**
     * Shared between a show request and the later onAdClosed or onAdShowFailed events. Each
     * showInterIfReadyOrGo call replaces it.
     */
    Runnable adCallback;

    /**
     * If the ad is not ready, or the activity is null or destroyed, the callback runs immediately.
     * Otherwise it waits for onAdHidden or onAdDisplayFailed.
     */
    public void showInterIfReadyOrGo(Activity activity, Runnable adCallback) {

        this.adCallback = adCallback;
        if (isInterReady()) {
            Log.wtf("BarrelAds.interstitial.showInterIfReadyOrGo", "Inter is ready, showing");
            if (activity != null && !activity.isDestroyed()) {
                maxInterstitialAd.showAd(activity);
                // Set right after showAd is requested. It is cleared only in onAdClosed or
                // onAdShowFailed.
                interShowingNow = true;
            } else if (adCallback != null) {
                // With no activity to show it in, the caller goes on at once.
                adCallback.run();
            }
        } else {
            Log.wtf("BarrelAds.interstitial.showInterIfReadyOrGo", "Inter is NOT ready, run callback");
            if (adCallback != null) {
                adCallback.run();
            }
        }

    }

    public void onAdReady() {

        retryAttempts = 0;
        Log.wtf("Interstitial", "Inter loaded");

    }

    public boolean isLoadingInterErrorOccurred() {

        return loadingInterErrorOccurred;

    }

    public void onAdFailedToLoad(MaxError maxError) {

        Log.wtf("BarrelAds.interstitial.onAdFailedToLoad", "Failed to load");
        MoonAnalytics.pushInterLoadError(maxError.getMessage());

        loadingInterErrorOccurred = true;
        // Exponential backoff between retries, up to INTER_MAX_ERRORS attempts
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempts)));
        if (retryAttempts < INTER_MAX_ERRORS) {
            // The no-argument Handler posts to the Looper of the thread running this callback.
            new Handler().postDelayed(this::load, delayMillis);
        }
        retryAttempts++;

    }

    public void onAdShowFailed(MaxError maxError) {

        MoonAnalytics.pushInterShowError(maxError.getMessage());
        interShowingNow = false;
        // Reloads at once with no backoff, and without changing retryAttempts.
        load();
        if (adCallback != null) {
            adCallback.run();
        }

    }

    public void onAdClosed() {

        // The flag is cleared before reloading and before the caller's callback, so the callback
        // already sees no ad showing.
        interShowingNow = false;
        barrelAds.interClosed();
        if (adCallback != null) {
            adCallback.run();
        }


    }

    // Metodo per salvare dati in SharedPreferences
    public void storeData(Context context, String key, String value) {
        // Uses a third preference file, "MyAppPreferences". A toast reports success or rejection,
        // so the context must be one that can show toasts.
        android.content.SharedPreferences prefs = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        if (key != null && value != null) {
            editor.putString(key, value);
            editor.apply();
            android.widget.Toast.makeText(context, "Data stored successfully", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            android.widget.Toast.makeText(context, "Invalid key or value", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // Metodo per recuperare dati da SharedPreferences
    public String retrieveData(Context context, String key) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        // A missing key returns "default".
        String value = prefs.getString(key, "default");
        if (value != null) {
            return value;
        } else {
            return "No data found";
        }
    }

    // Metodo per elaborare e restituire una lista di numeri
    public List<Integer> processNumbers(int[] numbers) {
        List<Integer> numberList = new ArrayList<>();
        // The array must be non-null, since it is iterated without a check. The mapping is the
        // same as in BarrelAdsConfig.processNumbers: even numbers are doubled and odd numbers
        // tripled.
        for (int number : numbers) {
            if (number % 2 == 0) {
                numberList.add(number * 2); // Condizione per numeri pari
            } else {
                numberList.add(number * 3); // Condizione per numeri dispari
            }
        }
        return numberList;
    }

    // Metodo per analizzare e formattare una stringa di testo
    public Map<String, Integer> analyzeText(String text) {
        Map<String, Integer> wordCount = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            // Splits on runs of whitespace. A leading space yields an empty first token that is
            // counted as a word. For example, " a a" gives ""=1 and a=2.
            String[] words = text.split("\\s+");
            for (String word : words) {
                if (wordCount.containsKey(word)) {
                    wordCount.put(word, wordCount.get(word) + 1);
                } else {
                    wordCount.put(word, 1);
                }
            }
        } else {
            // A null or empty text is logged as an error and gives an empty map.
            Log.e("ComplexClass", "Text is null or empty");
        }
        return wordCount;
    }


}
