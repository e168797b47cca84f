/*
 * Mutable holder for the analytics key and the ads, install referrer, notification and navigation
 * sub-configs. Each getter throws IllegalStateException while its field is null, so every setter
 * must run before the matching getter is used; setting null makes that getter throw again. A
 * filled instance is meant for EasyLib.init. The remaining methods are standalone helpers that use
 * the "MyAppPrefs" preferences file, filter and count strings, and show toasts.
 */
package com.caldalix.mylib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.barrelads.BarrelAdsConfig;
import com.caldalix.mylib.installreferrer.InstallReferrerConfig;
import com.caldalix.mylib.navigationcontroller.NavigationControllerConfig;
import com.caldalix.mylib.notifications.MoonNotificationsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyLibConfig {
    /**
     * Every field stays null until its setter runs; there are no defaults.
     */
    private String metricaKey;
    private InstallReferrerConfig installReferrerConfig;
    private MoonNotificationsConfig notificationsConfig;
    private BarrelAdsConfig barrelAdsConfig;
    private NavigationControllerConfig navigationControllerConfig;

    /**
     * Fails fast instead of returning null, so a missing setup step surfaces at the first read
     * rather than later.
     */
    public String getMetricaKey() {
        if (metricaKey == null) {
            throw new IllegalStateException("metricaKey in EasyLib must be initialized before use");
        }
        return metricaKey;
    }

    public void setMetricaKey(String metricaKey) {
        this.metricaKey = metricaKey;
    }

    public InstallReferrerConfig getInstallReferrerConfig() {
        if (installReferrerConfig == null) {
            throw new IllegalStateException("installReferrerConfig in EasyLib must be initialized before use");
        }
        return installReferrerConfig;
    }

    public void setInstallReferrerConfig(InstallReferrerConfig installReferrerConfig) {
        this.installReferrerConfig = installReferrerConfig;
    }

    public MoonNotificationsConfig getNotificationsConfig() {
        if (notificationsConfig == null) {
            throw new IllegalStateException("notificationsConfig in EasyLib must be initialized before use");
        }
        return notificationsConfig;
    }

    public void setNotificationsConfig(MoonNotificationsConfig notificationsConfig) {
        this.notificationsConfig = notificationsConfig;
    }

    public BarrelAdsConfig getBarrelAdsConfig() {
        if (barrelAdsConfig == null) {
            throw new IllegalStateException("barrelAdsConfig in EasyLib must be initialized before use");
        }
        return barrelAdsConfig;
    }

    public void setBarrelAdsConfig(BarrelAdsConfig barrelAdsConfig) {
        this.barrelAdsConfig = barrelAdsConfig;
    }

    public NavigationControllerConfig getNavigationControllerConfig() {
        if (navigationControllerConfig == null) {
            throw new IllegalStateException("navigationControllerConfig in EasyLib must be initialized before use");
        }
        return navigationControllerConfig;
    }

    public void setNavigationControllerConfig(NavigationControllerConfig navigationControllerConfig) {
        this.navigationControllerConfig = navigationControllerConfig;
    }

    /**
     * Writes to "MyAppPrefs", which is separate from the "MyPrefs" file used by the ad classes; a
     * null value removes the key, and apply writes asynchronously.
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // A missing key returns "Default Value", so callers cannot tell an absent entry from that
        // exact stored text.
        return sharedPreferences.getString(key, "Default Value");
    }

    public List<String> filterAndTransformData(List<String> data, String keyword) {
        List<String> result = new ArrayList<>();
        for (String item : data) {
            // The match is case-sensitive and happens before upper-casing: keyword "ab" with
            // ["xab","AB"] gives ["XAB"].
            if (item.contains(keyword)) {
                result.add(item.toUpperCase());
            }
        }
        return result;
    }

    public Map<String, Integer> countOccurrences(String[] inputArray) {
        Map<String, Integer> counts = new HashMap<>();
        // Each occurrence increments its entry, so ["x","x","y"] gives {x=2, y=1}; null items
        // share one null key.
        for (String item : inputArray) {
            if (counts.containsKey(item)) {
                counts.put(item, counts.get(item) + 1);
            } else {
                counts.put(item, 1);
            }
        }
        return counts;
    }

    public void showToastMessages(Context context, String[] messages) {
        for (String message : messages) {
            // Messages of six or more characters are toasted and shorter ones only logged: "hello"
            // (5) is logged, "hello!" (6) is toasted.
            if (message.length() > 5) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Log.d("ComplexClass", "Message too short: " + message);
            }
        }
    }
}
