/*
 * Sets up AppLovin MAX mediation and exposes a small ad API: interstitial, banner and MREC
 * display, plus app lifecycle hooks. The constructor and setTests store configuration. init builds
 * a shared revenue listener, sets privacy and consent options, and starts the SDK. The SDK
 * callback then creates the Interstitial, MREC and Banner helpers, which all report revenue
 * through that one listener to MoonAnalytics. Display calls do nothing until those helpers exist.
 * The Interstitial calls back into interShowed and interClosed, and interClosed starts the next
 * load. The class also carries unrelated helpers for strings, lists, logging, preferences and
 * factorials.
 */
package com.caldalix.mylib.barrelads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.caldalix.mylib.analytics.MoonAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarrelAds {

    private final String TAG = "BarrelAds";

    //IMPOSTATIONS on BarrelAds.java
    private final String APPLOVIN_SDK_KEY;
    private final String INTER_AD_UNIT;
    private final String BANNER_AD_UNIT;
    private final String MREC_AD_UNIT;
    /**
     * Unlike the other settings, this and SHOW_MEDIATION_DEBUGGER can be changed after
     * construction through setTests. They are read during init and its SDK callback, so setTests
     * must be called before init to have any effect.
     */
    private boolean TEST_GDPR;
    private final String PRIVACY_URL;
    private boolean SHOW_MEDIATION_DEBUGGER;
    private final boolean SHOW_ADS;

    /**
     * Becomes true only inside the SDK initialization callback, so it stays false when ads are
     * disabled or the SDK never finishes initializing.
     */
    private boolean barrelAdsIsInitialized = false;


    /**
     * Only stores the values. No SDK work happens until init is called.
     */
    public BarrelAds(boolean showAds, String appLovinKey, String maxInterID, String maxBannerID, String maxMrecId, String policyUrl) {
        super();

        APPLOVIN_SDK_KEY = appLovinKey;
        INTER_AD_UNIT = maxInterID;
        BANNER_AD_UNIT = maxBannerID;
        MREC_AD_UNIT = maxMrecId;
        PRIVACY_URL = policyUrl;
        SHOW_ADS = showAds;

    }

    public void setTests(boolean tGdpr, boolean tMediationDebugger) {

        TEST_GDPR = tGdpr;
        SHOW_MEDIATION_DEBUGGER = tMediationDebugger;

    }

    public boolean isSHOW_ADS() {

        return SHOW_ADS;

    }

    /**
     * A single listener instance is shared by the interstitial, MREC and banner, so all revenue
     * reports go through the same mapping code.
     */
    private MaxAdRevenueListener maxAdRevenueListener = null;

    private void setAdRevenueListener() {

        maxAdRevenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

                // The label starts as INTERSTITIAL, so any MAX format other than BANNER or MREC is
                // reported as INTERSTITIAL.
                BarrelAdsFormat adFormat = BarrelAdsFormat.INTERSTITIAL;
                if (ad.getFormat().equals(MaxAdFormat.INTERSTITIAL)) {
                    adFormat = BarrelAdsFormat.INTERSTITIAL;
                } else if (ad.getFormat().equals(MaxAdFormat.BANNER)) {
                    adFormat = BarrelAdsFormat.BANNER;
                } else if (ad.getFormat().equals(MaxAdFormat.MREC)) {
                    adFormat = BarrelAdsFormat.MREC;
                }

                // Revenue, network name and ad unit come straight from the MaxAd. Only the format
                // is translated into this library's enum.
                AdRevenueValues values = new AdRevenueValues(ad.getRevenue(), ad.getNetworkName(), ad.getAdUnitId(), adFormat);
                MoonAnalytics.pushAdRevenue(values);
            }
        };

    }

    /**
     * When SHOW_ADS is false it returns at once and onCompleteListener is not run. Otherwise the
     * listener runs only after the SDK callback has created every ad helper. The context is kept
     * by the callback to build the MREC and banner.
     */
    public void init(final Context context, Runnable onCompleteListener) {

        if (!isSHOW_ADS()) {
            return;
        }

        Log.wtf(TAG, "BarrelAds init called");

        setAdRevenueListener();
        // Runs before SDK initialization, so mediated networks start with these data-processing
        // options.
        configureFacebookAdSettings();

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(APPLOVIN_SDK_KEY).setMediationProvider("max").build();
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();

        // Forces the GDPR consent flow for testing
        if (TEST_GDPR) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        }
        // All consent-flow and privacy settings are applied before initialize is called. The
        // consent flow links to PRIVACY_URL.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(PRIVACY_URL));
        AppLovinPrivacySettings.setHasUserConsent(true);
        AppLovinPrivacySettings.setDoNotSell(false);

        // Order in the callback: mark as initialized, create and load the interstitial, build the
        // MREC, optionally open the debugger, create the banner, and finally notify the caller.
        AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                Log.wtf(TAG, "BarrelAds Init completed");
                barrelAdsIsInitialized = true;
                createAndLoadInter();
                mrec = new MREC(context, MREC_AD_UNIT, maxAdRevenueListener);


                if (SHOW_MEDIATION_DEBUGGER) {
                    AppLovinSdk.getInstance(context).showMediationDebugger();
                }
                // The banner gets the application context rather than the caller's context.
                createBanner(context.getApplicationContext());

                if (onCompleteListener != null) {
                    onCompleteListener.run();
                }

            }
        });


    }

    /**
     * Works through reflection, so the Facebook Audience Network classes are needed only at
     * runtime. A missing class is logged as a warning and other reflection failures as errors.
     * Nothing is thrown to the caller.
     */
    private void configureFacebookAdSettings() {

        try {
            Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
            Method setDataProcessingOptions = adSettingsClass.getMethod("setDataProcessingOptions", String[].class);

            String[] options = new String[]{};
            // The cast to Object makes the empty String array the single argument, instead of
            // being spread as the varargs array of invoke. The null receiver means a static
            // method.
            setDataProcessingOptions.invoke(null, (Object) options);

        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Facebook AdSettings class not found");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "Error with Facebook AdSettings", e);
        }

    }

    /**
     * Both stay null until the SDK callback in init creates them, so the show and hide methods
     * skip their work before then.
     */
    private Banner banner = null;
    private MREC mrec = null;

    /**
     * Each call replaces any earlier banner field with a new, loading Banner.
     */
    public void createBanner(Context context) {

        if (SHOW_ADS) {
            banner = new Banner(BANNER_AD_UNIT, context);
            banner.load();
            banner.setAdRevenueListener(maxAdRevenueListener);
        }

    }

    public boolean isBarrelAdsInitialized() {
        return barrelAdsIsInitialized;
    }

    private Interstitial interstitial;

    /**
     * Replaces the current interstitial with a new instance. Its constructor already starts the
     * first load, so no separate load call is needed.
     */
    public void createAndLoadInter() {

        Log.wtf(TAG, "Create and load inter");
        interstitial = new Interstitial(INTER_AD_UNIT, maxAdRevenueListener, this);

    }

    /**
     * Called from the interstitial's onAdDisplayed. Analytics failures are logged here so they do
     * not propagate into the ad callback.
     */
    public void interShowed() {
        try {
            MoonAnalytics.pushEventInterImpression();
        } catch (Exception e) {
            Log.wtf("BarrelAds.interShowed", e.getMessage());
        }
    }

    private void loadInter() {

        interstitial.load();

    }

    /**
     * Called by the Interstitial when an ad is hidden, before the caller's callback runs, so the
     * next ad starts loading right away.
     */
    public void interClosed() {

        loadInter();

    }

    private boolean loadInterWhenOnResume = false;

    /**
     * On each resume, banner auto-refresh restarts. When loadInterWhenOnResume is set, a new
     * interstitial is first created and loading starts, and the flag is cleared.
     */
    public void onResume() {

        if (loadInterWhenOnResume) {
            createAndLoadInter();
            loadInterWhenOnResume = false;
        }

        startBannerRefresh();

    }

    /**
     * Paired with onResume: the banner stops refreshing while the host is paused.
     */
    public void onPause() {

        stopBannerRefresh();

    }

    private void startBannerRefresh() {
        if (banner != null) {
            banner.startAutoRefresh();
        }
    }

    private void stopBannerRefresh() {
        if (banner != null) {
            banner.stopAutoRefresh();
        }
    }

    /**
     * Calls are ignored when ads are off, when the container is null, or before the MREC has been
     * created by init.
     */
    public void showMRECInContainer(FrameLayout container) {

        if (!SHOW_ADS) {
            return;
        }

        if (container == null) {
            return;
        }
        if (mrec != null) {
            mrec.showMREC(container);
        }
    }

    public void hideMREC() {

        if (!SHOW_ADS) {
            return;
        }
        if (mrec != null) {
            mrec.hideMREC();
        }

    }

    /**
     * Has the same three guards as showMRECInContainer, for the banner.
     */
    public void showBannerInContainer(FrameLayout container) {

        if (!SHOW_ADS) {
            return;
        }

        if (container == null) {
            return;
        }

        if (banner != null) {
            banner.showBannerInContainer(container);
        }

    }

    /**
     * Reports false until init has created the interstitial. After that it reflects the MAX SDK's
     * ready state.
     */
    public boolean isInterReady() {

        if (interstitial != null) {
            return interstitial.isInterReady();
        } else {
            return false;
        }

    }

    /**
     * When ads are off or no interstitial exists yet, the callback runs at once. Otherwise the
     * Interstitial decides whether to show the ad or to go on immediately.
     */
    public void showInterIfReadyOrGo(Activity activity, Runnable adCallback) {

        Log.wtf("BarrelAds.isInterReady", "showInterIfReadyOrGo()");

        if (SHOW_ADS && interstitial != null) {
            interstitial.showInterIfReadyOrGo(activity, adCallback);
        } else if (adCallback != null) {
            adCallback.run();
        }

    }

    /**
     * True only between a failed load and the next load attempt, because Interstitial.load clears
     * the flag.
     */
    public boolean isInterSplashError() {

        if (interstitial != null) {
            return interstitial.isLoadingInterErrorOccurred();
        } else {
            return false;
        }

    }


    /**
     * False when ads are off. Otherwise it is the interstitial's flag, which is set when showAd is
     * called and cleared when the ad is hidden or fails to display.
     */
    public boolean isInterShowingNow() {

        if (!SHOW_ADS) {
            return false;
        }

        if (interstitial != null) {
            return interstitial.isInterShowingNow();
        }

        return false;

    }

    // Metodo per visualizzare un messaggio Toast
    public void displayToast(Context context, String message) {
        // A null context, a null message or an empty message shows nothing.
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        android.widget.Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Metodo per verificare se una stringa è un palindromo
    public boolean isPalindrome(String str) {
        if (str == null) {
            return false;
        }
        // Compares mirrored characters over the first half only, case-sensitively. For example,
        // "abba" (n=4) checks i=0 and i=1. The empty string and one-character strings return true.
        // Null returns false.
        int n = str.length();
        for (int i = 0; i < n / 2; i++) {
            if (str.charAt(i) != str.charAt(n - i - 1)) {
                return false;
            }
        }
        return true;
    }

    // Metodo per filtrare una lista di stringhe in base alla lunghezza
    public List<String> filterStringsByLength(List<String> strings, int maxLength) {
        // Null entries are dropped and a null list gives an empty result. For example, ["a","abc"]
        // with maxLength 2 keeps only "a". A negative maxLength keeps nothing.
        List<String> filteredStrings = new ArrayList<>();
        if (strings != null) {
            for (String str : strings) {
                if (str != null && str.length() <= maxLength) {
                    filteredStrings.add(str);
                }
            }
        }
        return filteredStrings;
    }

    // Metodo per salvare una stringa in SharedPreferences
    public void saveToPreferences(Context context, String key, String value) {
        if (context == null || key == null || value == null) {
            return;
        }
        // Uses the "MyPrefs" file. BarrelAdsConfig and Interstitial use different file names, so
        // values stored by one class are not visible to the others. apply updates memory at once
        // and writes to disk asynchronously.
        android.content.SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Metodo per recuperare una stringa da SharedPreferences
    public String readFromPreferences(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        android.content.SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns null for a missing key, as well as for a null context or key.
        return preferences.getString(key, null);
    }

    // Metodo per contare le occorrenze di una stringa in una lista
    public Map<String, Integer> countOccurrences(List<String> strings) {
        // Null entries are skipped. For example, ["a","b","a"] gives a=2 and b=1.
        Map<String, Integer> occurrences = new HashMap<>();
        if (strings != null) {
            for (String str : strings) {
                if (str != null) {
                    occurrences.put(str, occurrences.getOrDefault(str, 0) + 1);
                }
            }
        }
        return occurrences;
    }

    // Metodo per gestire un logging personalizzato
    public void logMessage(String tag, String message, int logLevel) {
        if (tag == null || message == null) {
            return;
        }
        // Only DEBUG, INFO, WARN and ERROR have their own branch. Every other value, including
        // VERBOSE and ASSERT, logs at verbose level.
        switch (logLevel) {
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message);
                break;
            default:
                android.util.Log.v(tag, message);
                break;
        }
    }

    // Metodo per calcolare il fattoriale di un numero intero
    public int calculateFactorial(int number) {
        if (number < 0) {
            return -1; // Fattoriale non definito per numeri negativi
        }
        // 0 returns 1 because the loop body never runs. For example, 4 gives 1*2*3*4 = 24. From 13
        // on the result does not fit an int, and ArithmeticException is thrown.
        int result = 1;
        for (int i = 1; i <= number; i++) {
            result = Math.multiplyExact(result, i);
        }
        return result;
    }


}
