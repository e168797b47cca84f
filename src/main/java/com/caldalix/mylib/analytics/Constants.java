/*
 * Holds the event and parameter name strings used by the analytics layer, most of which
 * MoonAnalytics sends as Firebase or AppMetrica event names. It also has a few instance helper
 * methods for toasts, summing, preference writes and prefix filtering. These methods use no fields
 * and share no state with each other or with the constants.
 */
package com.caldalix.mylib.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class Constants {
    /**
     * Sent as a Firebase event name by MoonAnalytics.pushEventHelloShowed.
     */
    public static final String EVENT_NAME_HELLO_SHOWED = "helloshowed";

    /**
     * Interstitial names: the impression goes to both backends, and MoonAnalytics.pushError sends
     * the two error names to AppMetrica.reportError and also as Firebase events.
     */
    public static final String EVENT_NAME_INTER_IMPRESSION = "inter_impression";
    public static final String EVENT_NAME_INTER_LOAD_ERROR = "inter_load_error";
    public static final String EVENT_NAME_INTER_SHOW_ERROR = "inter_show_error";

    /**
     * App-open and push-message names, each sent to both Firebase and AppMetrica when that backend
     * has been initialized.
     */
    public static final String EVENT_NAME_FROM_SERVICE = "from_service";
    public static final String EVENT_NAME_FROM_PUSH = "from_push";
    public static final String EVENT_NAME_FCM_RECEIVED = "fcm_received";
    public static final String EVENT_NAME_FCM_HIGH_RECEIVED = "fcm_high_received";

    public static final String EVENT_PARAM_PAGE_SOURCE = "page";
    public static final String EVENT_PARAM_AD_SOURCE = "adsource";

    public static final String EVENT_NAME_PAGE_VIEW = "page_view";
    public static final String EVENT_NAME_SPLASH_TIMEOUT = "splash_ad_timeout";
    /**
     * Prefix only: pushEventAppFlow appends the stage, so stage "start" becomes the event
     * "flow_start".
     */
    public static final String EVENT_NAME_APP_FLOW = "flow_";

    /**
     * Per-format revenue events, logged by pushAdRevenue in addition to the generic ad_impression
     * event.
     */
    public static final String EVENT_NAME_AD_REVENUE_BANNER = "myadrevenue_banner";
    public static final String EVENT_NAME_AD_REVENUE_MREC = "myadrevenue_mrec";
    public static final String EVENT_NAME_AD_REVENUE_INTER = "myadrevenue_inter";

    /**
     * The two permission events go to Firebase only, while from_reminder goes to both Firebase and
     * AppMetrica.
     */
    public static final String EVENT_NAME_NOTIF_PERM_GRANTED = "nperm";
    public static final String EVENT_NAME_NOTIF_PERM_GRANTED_SETTINGS = "nperm_settings";
    public static final String EVENT_NAME_FROM_REMINDER = "from_reminder";


    /**
     * A null context, null message or empty message logs an error and shows nothing.
     */
    public void displayToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            Log.e("ComplexAndroidClass", "Invalid context or message");
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds only strictly positive values, so {3, -2, 0, 4} gives 7, and null or empty input gives
     * 0. The int sum wraps if the total exceeds Integer.MAX_VALUE.
     */
    public int calculateSum(int[] numbers) {
        if (numbers == null || numbers.length == 0) return 0;

        int sum = 0;
        for (int number : numbers) {
            if (number > 0) {
                sum += number;
            }
        }
        return sum;
    }

    /**
     * Writes to the "AppPrefs" file with commit, so the returned boolean reports whether the write
     * reached storage. Any null argument returns false without writing.
     */
    public boolean saveDataToPreferences(Context context, String key, String value) {
        if (context == null || key == null || value == null) return false;

        SharedPreferences preferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Keeps non-null entries that start with prefix, in input order. An empty prefix matches every
     * non-null entry, and null input gives an empty array.
     */
    public String[] filterStringsByPrefix(String[] strings, String prefix) {
        if (strings == null || prefix == null) return new String[0];

        ArrayList<String> filteredList = new ArrayList<>();
        for (String str : strings) {
            if (str != null && str.startsWith(prefix)) {
                filteredList.add(str);
            }
        }

        return filteredList.toArray(new String[0]);
    }
    
}
