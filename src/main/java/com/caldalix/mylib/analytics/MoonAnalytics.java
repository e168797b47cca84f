/*
 * Forwards app events and ad revenue to Firebase Analytics and AppMetrica through static methods
 * that share two initialized flags. initGA and initAppMetrica set those flags and must run first;
 * until then, every push to that backend is skipped without error. Event methods go through
 * pushFirebaseEvent and pushMetricaEvent, which check the flags. pushAdRevenue maps an
 * AdRevenueValues format to an AppMetrica ad type and a per-format Firebase event name. The
 * instance methods at the end handle preferences, filtering, counting and logging and never touch
 * the analytics state.
 */
package com.caldalix.mylib.analytics;

import static com.caldalix.mylib.analytics.Constants.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.barrelads.AdRevenueValues;
import com.caldalix.mylib.barrelads.BarrelAdsFormat;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoonAnalytics {
    private static final String TAG = "MoonAnalytics";

    /**
     * Assigned only by initGA; read only after isGAInitialized has been checked.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static boolean isAppMetricaInitialized = false;

    private static boolean isGAInitialized = false;


    public static void initAppMetrica(Application application, String appMetricaKey) {
        // Activates AppMetrica with the given key and turns on activity auto-tracking, after which
        // pushMetricaEvent, pushError and pushAdRevenue report to AppMetrica.
        isAppMetricaInitialized = true;
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(appMetricaKey).build();
        AppMetrica.activate(application, config);
        AppMetrica.enableActivityAutoTracking(application);
    }

    public static void initGA(Context context) {
        // Initializes the default FirebaseApp before fetching the FirebaseAnalytics instance that
        // later logEvent calls use.
        isGAInitialized = true;
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs at wtf level, then sends the event. Every call in this class passes null params.
     */
    private static void pushFirebaseEvent(String eventName, Bundle params) {
        if (isGAInitialized) {
            Log.wtf(TAG,"Firebase log event " + eventName);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Works like pushFirebaseEvent but for AppMetrica, taking a map instead of a Bundle. Only
     * pushEventInterImpression passes a non-null map.
     */
    private static void pushMetricaEvent(String eventName, Map<String, Object> params) {
        if (isAppMetricaInitialized) {
            Log.wtf(TAG,"Metrica log event " + eventName);
            AppMetrica.reportEvent(eventName, params);
        }
    }

    public static void pushEventFromReminder() {
        pushFirebaseEvent(EVENT_NAME_FROM_REMINDER, null);
        pushMetricaEvent(EVENT_NAME_FROM_REMINDER, null);
    }

    /**
     * Sent to Firebase only, with no AppMetrica counterpart.
     */
    public static void pushEventNotificationPermissionGranted() {
        pushFirebaseEvent(EVENT_NAME_NOTIF_PERM_GRANTED, null);
    }

    public static void pushEventNotificationPermissionSettingsGranted() {
        pushFirebaseEvent(EVENT_NAME_NOTIF_PERM_GRANTED_SETTINGS, null);
    }

    public static void pushEventFCMHighReceived() {
        pushFirebaseEvent(EVENT_NAME_FCM_HIGH_RECEIVED, null);
        pushMetricaEvent(EVENT_NAME_FCM_HIGH_RECEIVED, null);
    }

    public static void pushEventFCMReceived() {
        pushFirebaseEvent(EVENT_NAME_FCM_RECEIVED, null);
        pushMetricaEvent(EVENT_NAME_FCM_RECEIVED, null);
    }

    public static void pushEventHelloShowed() {
        pushFirebaseEvent(EVENT_NAME_HELLO_SHOWED, null);
    }

    /**
     * Firebase gets the bare event, while AppMetrica also receives adType=interstitial.
     */
    public static void pushEventInterImpression() {
        pushFirebaseEvent(EVENT_NAME_INTER_IMPRESSION, null);
        Map<String, Object> params = new HashMap<>();
        params.put("adType", "interstitial");

        pushMetricaEvent(EVENT_NAME_INTER_IMPRESSION, params);
    }

    /**
     * Reports the error name and description to AppMetrica as an error, then sends only the error
     * name to Firebase as an event. The description therefore reaches AppMetrica alone.
     */
    private static void pushError(String error, String description) {
        if (isAppMetricaInitialized) {
            Log.wtf(TAG,"Metrica log error:" + error + ", message: " + description);
            AppMetrica.reportError(error, description);
        }
        pushFirebaseEvent(error, null);
    }

    public static void pushInterLoadError(String description) {
        pushError(EVENT_NAME_INTER_LOAD_ERROR, description);
    }

    public static void pushInterShowError(String description) {
        pushError(EVENT_NAME_INTER_SHOW_ERROR, description);
    }

    public static void pushEventFromService() {
        pushFirebaseEvent(EVENT_NAME_FROM_SERVICE, null);
        pushMetricaEvent(EVENT_NAME_FROM_SERVICE, null);
    }
    public static void pushEventFromPush() {
        pushFirebaseEvent(EVENT_NAME_FROM_PUSH, null);
        pushMetricaEvent(EVENT_NAME_FROM_PUSH, null);
    }

    public static void pushEventPageView() {
        pushFirebaseEvent(EVENT_NAME_PAGE_VIEW, null);
        pushMetricaEvent(EVENT_NAME_PAGE_VIEW, null);
    }
    public static void pushEventSplashTimeout() {
        pushFirebaseEvent(EVENT_NAME_SPLASH_TIMEOUT, null);
        pushMetricaEvent(EVENT_NAME_SPLASH_TIMEOUT, null);
    }

    /**
     * The name is built by concatenation, so stage "main" gives "flow_main" and a null stage gives
     * "flow_null".
     */
    public static void pushEventAppFlow(String stage) {
        pushFirebaseEvent(EVENT_NAME_APP_FLOW + stage, null);
        pushMetricaEvent(EVENT_NAME_APP_FLOW + stage, null);
    }

    /**
     * Returns at once for null values.
     */
    public static void pushAdRevenue(AdRevenueValues revenueValues) {
        if (revenueValues == null)
            return;
        double revenue = revenueValues.getRevenue();
        String adNetworkName = revenueValues.getNetworkName();
        String adUnitId = revenueValues.getAdUnitId();
        BarrelAdsFormat adFormat = revenueValues.getAdFormat();

        // The format checks are independent. A format other than banner, interstitial or MREC
        // leaves adType and eventName null. The per-format Firebase event is then skipped, but
        // ad_impression is still sent and AppMetrica receives a null ad type.
        AdType adType = null;
        String eventName = null;
        if (adFormat.equals(BarrelAdsFormat.BANNER)) {
            adType = AdType.BANNER;
            eventName = EVENT_NAME_AD_REVENUE_BANNER;
        }
        if (adFormat.equals(BarrelAdsFormat.INTERSTITIAL)) {
            adType = AdType.INTERSTITIAL;
            eventName = EVENT_NAME_AD_REVENUE_INTER;
        }
        if (adFormat.equals(BarrelAdsFormat.MREC)) {
            adType = AdType.MREC;
            eventName = EVENT_NAME_AD_REVENUE_MREC;
        }
        // Revenue of zero or less reports nothing to either backend.
        if (revenue > 0) {
            try {
                // Firebase Analytics
                if (isGAInitialized) {
                    Bundle adParams = new Bundle();
                    adParams.putString("ad_platform", adNetworkName);
                    adParams.putString("ad_unit_name", adUnitId);
                    adParams.putString("ad_format", adFormat.toString());
                    // ad_source is fixed to "max" and the currency to USD, whatever the network
                    // name is.
                    adParams.putString("ad_source", "max");
                    adParams.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                    adParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");


                    // The same bundle is logged twice: once as the generic ad_impression event and
                    // once under the per-format name.
                    firebaseAnalytics.logEvent("ad_impression", adParams);
                    if (eventName != null) {
                        firebaseAnalytics.logEvent(eventName, adParams);
                    }
                }

                if (isAppMetricaInitialized) {
                    // The ad unit id fills both the placement id and the ad unit id fields.
                    AppMetrica.reportAdRevenue(AdRevenue.newBuilder(revenue, Currency.getInstance("USD"))
                            .withAdNetwork(adNetworkName)
                            .withAdPlacementId(adUnitId)
                            .withAdType(adType)
                            .withAdUnitId(adUnitId)
                            .build());
                }

            } catch (Exception e) {
                // Any exception is logged and swallowed. Because Firebase runs first, an exception
                // there also skips the AppMetrica report in the same call.
                Log.wtf("MoonAnalytics.pushAdRevenue", e.getMessage());
            }
        }
    }

    /**
     * Uses the "MyAppPreferences" file, not "AppPrefs". It writes asynchronously with apply and
     * shows a toast in both branches.
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (key != null && !key.isEmpty() && value != null) {
            editor.putString(key, value);
            editor.apply();
            Toast.makeText(context, "Data stored successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Invalid key or value", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the literal "Invalid Key" for a null or empty key, and "Default Value" when nothing
     * is stored under the key.
     */
    public String retrieveData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);

        if (key == null || key.isEmpty()) {
            return "Invalid Key";
        }

        return sharedPreferences.getString(key, "Default Value");
    }

    /**
     * Substring match in list order. Null or empty input, or a null filter, returns a new empty
     * list.
     */
    public List<String> filterData(List<String> dataList, String filter) {
        List<String> filteredList = new ArrayList<>();

        if (dataList == null || dataList.isEmpty() || filter == null) {
            return filteredList;
        }

        for (String data : dataList) {
            if (data.contains(filter)) {
                filteredList.add(data);
            }
        }

        return filteredList;
    }

    /**
     * Counts each distinct word, so ["a", "b", "a"] gives a=2 and b=1. A null list gives an empty
     * map.
     */
    public Map<String, Integer> countOccurrences(List<String> words) {
        Map<String, Integer> occurrenceMap = new HashMap<>();

        if (words == null) {
            return occurrenceMap;
        }

        for (String word : words) {
            if (occurrenceMap.containsKey(word)) {
                occurrenceMap.put(word, occurrenceMap.get(word) + 1);
            } else {
                occurrenceMap.put(word, 1);
            }
        }

        return occurrenceMap;
    }

    /**
     * Writes each entry as a debug log line; a null list logs nothing.
     */
    public void logData(List<String> dataList) {
        if (dataList == null) {
            return;
        }

        for (String data : dataList) {
            Log.d("ComplexClass", "Data: " + data);
        }
    }

}
