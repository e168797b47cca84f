/*
 * Immutable holder for the notification setup that a host app passes in once through the
 * constructor: channel ids, the app name, the test-topic switch, the activity class and the helper
 * object. Other code reads these values through the getters. For example, NotificationUtils asks
 * this config whether to subscribe to the test topic or to the time-zone topic. The static
 * constants give shared request and notification ids, the test topic name and the hello cooldown.
 * The remaining helpers read none of the fields and can be called on any instance.
 */
package com.caldalix.mylib.notifications;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoonNotificationsConfig {

    /**
     * When true, subscribeToTopicGmt subscribes to TEST_TOPIC_NAME instead of the device's
     * time-zone topic.
     */
    private final boolean testTopic;
    private final Class<?> mainActivityClass;

    private final MoonHelper moonHelper;

    private final String appName;
    private final String channelDescription;
    private final String channelIdEvents;
    private final String channelId;
    private final String channelIdFirebase;
    private final String channelIdService;

    public static final int SERVICE_NOTIFICATION_ID = 5214;
    public static final int REQUEST_PERMISSIONS_NOTIFICATIONS = 5315;
    public static final String TEST_TOPIC_NAME = "test-topic";
    /**
     * Six hours in milliseconds (6 × 3,600,000 = 21,600,000); showHelloIfReady waits at least this
     * long after the last hello, or after install.
     */
    public static final long HELLO_COOLDOWN = 6 * AlarmManager.INTERVAL_HOUR;

    /**
     * Parameter order differs from the field order: channelIdEvents comes before channelId, and
     * channelFirebase is stored as channelIdFirebase, so positional callers must match this list.
     */
    public MoonNotificationsConfig(boolean testTopic,
                                   Class<?> mainActivityClass,
                                   String appName,
                                   String channelDescription,
                                   String channelIdEvents,
                                   String channelId,
                                   String channelFirebase,
                                   String channelIdService,
                                   MoonHelper moonHelper) {

        this.testTopic = testTopic;
        this.mainActivityClass = mainActivityClass;

        this.moonHelper = moonHelper;

        this.appName = appName;
        this.channelDescription = channelDescription;
        this.channelId = channelId;
        this.channelIdEvents = channelIdEvents;
        this.channelIdFirebase = channelFirebase;
        this.channelIdService = channelIdService;
    }

    public boolean isTestTopic() {
        return testTopic;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelIdEvents() {
        return channelIdEvents;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelIdFirebase() {
        return channelIdFirebase;
    }

    public String getChannelIdService() {
        return channelIdService;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public MoonHelper getMoonHelper() {
        return moonHelper;
    }

    /**
     * A null context, a null message or an empty message only logs an error; no toast is shown.
     */
    public void displayToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            android.util.Log.e("ComplexClass", "Invalid context or message");
            return;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Adds only values above zero, so {3, -2, 5} gives 8; a null or empty array gives 0.
     */
    public int calculateSum(int[] numbers) {
        int total = 0;
        if (numbers != null) {
            for (int number : numbers) {
                if (number > 0) {
                    total += number;
                }
            }
        }

        return total;
    }

    /**
     * Matching is case-sensitive and keeps input order; an empty keyword matches every non-null
     * item, and null entries are always dropped.
     */
    public List<String> filterStrings(List<String> inputList, String keyword) {
        List<String> filteredList = new ArrayList<>();
        if (inputList != null && keyword != null) {
            for (String item : inputList) {
                if (item != null && item.contains(keyword)) {
                    filteredList.add(item);
                }
            }
        }

        return filteredList;
    }

    /**
     * Null entries are skipped, so {"a", "b", "a", null} gives a=2, b=1; a null array gives an
     * empty map.
     */
    public Map<String, Integer> countOccurrences(String[] items) {
        Map<String, Integer> occurrenceMap = new HashMap<>();
        if (items != null) {
            for (String item : items) {
                if (item != null) {
                    occurrenceMap.put(item, occurrenceMap.getOrDefault(item, 0) + 1);
                }
            }
        }

        return occurrenceMap;
    }

    /**
     * Writes to the "AppPrefs" file, the same file Push.storeData uses, so equal keys overwrite
     * each other; apply updates memory at once and writes to disk in the background.
     */
    public void saveToPreferences(Context context, String key, String value) {
        if (context == null || key == null || value == null) {
            android.util.Log.e("ComplexClass", "Invalid context, key, or value");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
