/*
 * Keeps small bits of notification state in a per-package preferences file and uses them to decide
 * when to act. showHelloIfReady sends a hello push at most once per cooldown.
 * reSubscribeToGmtTopic refreshes a Firebase topic subscription named after the UTC offset, at
 * most every 30 days unless forced. A static flag stops a second subscription from starting while
 * one is pending; it is set before the request and cleared in the completion callback. The
 * remaining helpers cover device checks, screen size and small data utilities.
 */
package com.caldalix.mylib.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.caldalix.mylib.Utils;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class NotificationUtils {

    static final String TAG = "NotificationUtils";

    /**
     * True from the start of subscribeToTopicGmt until its Firebase callback runs, on success or
     * failure; reSubscribeToGmtTopic returns early while it is set.
     */
    private static boolean subscribingToTopicNow = false;

    /**
     * Uses the file named after the package plus "_preferences", the name Android's default shared
     * preferences use, so values here are visible to code reading the default preferences.
     */
    public static SharedPreferences getDefaultSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing unless MoonInstallReferrer reports the hard flow. For example, with install
     * time T and no earlier hello, a call at T+5h returns, while a call at T+7h records the time
     * and sends a random-text push 3000 ms later on the main thread.
     */
    public static void showHelloIfReady(@NonNull Context context) {
        if (!MoonInstallReferrer.isFlowHard(context))
            return;

        // A stored 0 means no hello yet, so the install time starts the first cooldown.
        long lastHelloTimestamp = (getLastHello(context) == 0 ?
                Utils.getInstallTimestamp(context) :
                getLastHello(context));

        Log.wtf("NotificationUtilsisReadyToShowHello()", "lastHelloTimestamp = " + lastHelloTimestamp);

        if (System.currentTimeMillis() < lastHelloTimestamp + MoonNotificationsConfig.HELLO_COOLDOWN)
            return;

        // Saved before the delayed send, so a repeat call during the 3-second delay already sees
        // the new timestamp and returns.
        saveLastHello(context);

        // send hello notification
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                        MoonNotifications.sendPushRandomText(context, new Random().nextInt()),
                3000);
    }

    /**
     * Key "helloShowed" holds the last hello time in epoch milliseconds; 0 when never set.
     */
    private static long getLastHello(@NonNull Context context) {
        return (context == null ? 0 : getDefaultSharedPreferences(context).getLong("helloShowed", 0));
    }

    private static void saveLastHello(@NonNull Context context) {
        if (context == null)
            return;

        SharedPreferences sharedPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("helloShowed", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Defaults to false; saveAlarmSet only ever writes true.
     */
    public static boolean getAlarmSet(@NonNull Context context) {
        return (context == null ? false : getDefaultSharedPreferences(context).getBoolean("alarmSet", false));
    }

    public static void saveAlarmSet(@NonNull Context context) {
        if (context == null)
            return;

        SharedPreferences sharedPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("alarmSet", true);
        editor.apply();
    }

    /**
     * Stores the given count under "permissionNotGranted"; getPermissionNotGranted reads it back,
     * defaulting to 0.
     */
    public static void savePermissionNotGranted(@NonNull Context context, int value) {
        if (context == null)
            return;

        SharedPreferences sharedPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("permissionNotGranted", value);
        editor.apply();
    }

    public static int getPermissionNotGranted(@NonNull Context context) {
        return (context == null ? 0 : getDefaultSharedPreferences(context).getInt("permissionNotGranted", 0));
    }

    /**
     * Measures the activity's display; if that lookup throws anything, it falls back to the system
     * resources' width in pixels.
     */
    public static int getScreenWidth(@NonNull Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } catch (Throwable ignored) {
        }
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the system density and truncates: with density 2.75, 16 dp gives 44 and 10 dp gives 27
     * (27.5 cut down).
     */
    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns true at the first decisive match: manufacturer "xiaomi", then an installed MIUI
     * permission-editor activity. Otherwise it checks the build ID and brand, then the lower-cased
     * model; "miui" in the model returns at once, and "xiaomi" only sets the result.
     */
    public static boolean isXiaomi(@NonNull Context context) {
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }

        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        localIntent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
        if (activitiesExistForIntent(context, localIntent)) {
            return true;
        }

        boolean result = false;

        if ("miui".equalsIgnoreCase(android.os.Build.ID)) {
            result = true;
        }

        if ("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) {
            result = true;
        }

        String model = android.os.Build.MODEL;

        if (model != null) {
            model = model.toLowerCase();

            if (model.contains("xiaomi"))
                result = true;

            if (model.contains("miui"))
                return true;
        }

        return result;
    }

    /**
     * Only activities that accept the intent's default category count as a match.
     */
    private static boolean activitiesExistForIntent(@NonNull Context context, Intent intent) {
        return (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    /**
     * With force false, it subscribes only when the stored timestamp plus 30 days is already past;
     * a missing timestamp reads as 0, so a device that never subscribed always subscribes.
     */
    public static void reSubscribeToGmtTopic(@NonNull Context context, boolean force) {
        if (context == null) {
            Log.wtf("NotificationUtils.reSubscribeToGmtTopic()", "Can't subscribe to topic while Context is null");
            return;
        }

        if (subscribingToTopicNow) {
            Log.wtf("NotificationUtils.reSubscribeToGmtTopic()", "Subscribing to topic now, resubscribe don't needed");
            return;
        }

        // 30 days
        long timeoutDelta = 24L * 60 * 60 * 1000 * 30;

        if (force)
            subscribeToTopicGmt(context);
        else
            if (getDefaultSharedPreferences(context).getLong("topicSubscribedTimestamp", 0) + timeoutDelta < System.currentTimeMillis())
                subscribeToTopicGmt(context);
            else
                Log.wtf("NotificationUtils.reSubscribeToGmtTopic()", "Topic subscribe timeout hasn't passed yet");
    }

    private static void subscribeToTopicGmt(@NonNull Context context) {
        if (context == null) {
            Log.wtf("NotificationUtils.subscribeToTopicGmt()", "Can't subscribe to topic while Context is null");
            return;
        }

        subscribingToTopicNow = true;

        SharedPreferences sharedPref = getDefaultSharedPreferences(context);
        Log.wtf("NotificationUtils.subscribeToTopicGmt()", "subscribeToTopicGmt()");

        // Needs MoonNotifications to hold a config already; the test flag replaces the time-zone
        // name with "test-topic".
        String topicName = (MoonNotifications.getMoonNotificationsConfig().isTestTopic() ? MoonNotificationsConfig.TEST_TOPIC_NAME : getTZOffset());

        // Runs asynchronously. The timestamp and topic name are saved only on success, so a failed
        // attempt leaves the old timestamp and the next non-forced call tries again.
        FirebaseMessaging.getInstance().subscribeToTopic(topicName).addOnCompleteListener(task -> {
            String resultText;

            if (!task.isSuccessful()) {
                resultText = "Failed to subscribe topic " + topicName;
            } else {
                resultText = "Successfully subscribed to topic " + topicName;

                // save subscribed topic
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("topicSubscribedTimestamp", System.currentTimeMillis());
                editor.putString("topicGmtName", topicName);
                editor.apply();
            }

            // Cleared on both outcomes so later calls are not blocked.
            subscribingToTopicNow = false;

            Log.wtf("NotificationUtils.subscribeToTopicGmt()", resultText);
        });
    }

    /**
     * Before any successful subscription it logs "unknown" and 0.
     */
    public static void logSubscribedTopic(@NonNull Context context) {
        SharedPreferences sharedPref = getDefaultSharedPreferences(context);

        Log.wtf(NotificationUtils.TAG,
                "Topic is = " + sharedPref.getString("topicGmtName", "unknown") +
                        " timeStamp = " + sharedPref.getLong("topicSubscribedTimestamp", 0));
    }

    /**
     * Uses the offset at the current instant, so daylight saving is included. Whole hours are
     * truncated toward zero: +5:30 becomes "GMTp5", −3:30 becomes "GMTm3" and UTC becomes "GMTp0".
     */
    public static String getTZOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        long offsetCurrentTzMs = tz.getOffset(cal.getTimeInMillis());
        int offsetHours = (int) (offsetCurrentTzMs / (1000.0 * 60.0 * 60.0));

        return (offsetHours >= 0 ? ("GMTp" + offsetHours) : ("GMTm" + Math.abs(offsetHours)));
    }

    /**
     * The GPS check does not depend on the location, so either every non-null location is kept or
     * none is. An empty result shows a short toast instead of logging.
     */
    public void processLocations(Context context, List<Location> locations) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<Location> validLocations = new ArrayList<>();

        for (Location location : locations) {
            if (location != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                validLocations.add(location);
            }
        }

        if (!validLocations.isEmpty()) {
            for (Location location : validLocations) {
                android.util.Log.d("ComplexClass", "Valid Location: " + location.getLatitude() + ", " + location.getLongitude());
            }
        } else {
            Toast.makeText(context, "No valid locations found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both bounds are inclusive: "abc" with 3..5 is valid, and "ab" is not; null is always
     * invalid.
     */
    public boolean isValidString(String str, int minLength, int maxLength) {
        if (str == null) {
            return false;
        }

        int length = str.length();
        return length >= minLength && length <= maxLength;
    }

    /**
     * Requires a non-null array; null entries are skipped and the rest counted.
     */
    public Map<String, Integer> countOccurrences(String[] items) {
        Map<String, Integer> occurrenceMap = new HashMap<>();
        for (String item : items) {
            if (item != null) {
                occurrenceMap.put(item, occurrenceMap.getOrDefault(item, 0) + 1);
            }
        }
        return occurrenceMap;
    }

    /**
     * For {2, 7, 3} it logs sum 12, max 7 and average 4.0; a null or empty array shows a toast
     * instead.
     */
    public void manipulateData(int[] data, Context context) {
        if (data == null || data.length == 0) {
            Toast.makeText(context, "Data array is empty or null", Toast.LENGTH_SHORT).show();
            return;
        }

        int sum = 0;
        // Starting from the first element lets all-negative arrays report a correct maximum.
        int maxValue = data[0];
        for (int value : data) {
            sum += value;

            if (value > maxValue) {
                maxValue = value;
            }
        }

        double average = (double) sum / data.length;
        android.util.Log.d("ComplexClass", "Sum: " + sum + ", Max: " + maxValue + ", Average: " + average);
    }
}
