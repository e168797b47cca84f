/*
 * Holds the fragment container id and the start fragment class, both fixed at construction. It
 * also offers standalone list and string helpers. processList and validateAndLog use the same
 * "AppPrefs" file: processList(ctx, ["home"]) stores home → "HOME", and validateAndLog(ctx,
 * "home", "HOME") then returns true.
 */
package com.caldalix.mylib.navigationcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationControllerConfig {
    private final int fragmentContainerId;
    private final Class<? extends EasyFragment> startSplashFragmentClass;

    public NavigationControllerConfig(int fragmentContainerId, Class<? extends EasyFragment> startSplashFragmentClass) {
        this.fragmentContainerId = fragmentContainerId;
        this.startSplashFragmentClass = startSplashFragmentClass;
    }

    public int getFragmentContainerId() {
        return fragmentContainerId;
    }

    public Class<? extends EasyFragment> getStartSplashFragmentClass() {
        return startSplashFragmentClass;
    }

    public void processList(Context context, List<String> items) {
        // "AppPrefs" with MODE_PRIVATE is the same file that EventService.saveToPreferences and
        // getFromPreferences use, so keys from both can collide.
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (String item : items) {
            // Null and empty items are skipped. A duplicate item rewrites the same key with the
            // same value. toUpperCase uses the default locale.
            if (item != null && !item.isEmpty()) {
                editor.putString(item, item.toUpperCase());
            }
        }

        // Every put in the loop is committed together by this single apply.
        editor.apply();
    }

    /**
     * Only positive values are added; for example, [3, -2, 5] gives 8. The sum can wrap on
     * overflow.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        for (int number : numbers) {
            if (number > 0) {
                sum += number;
            }
        }
        return sum;
    }

    /**
     * Only a strictly longer string replaces the current one, so ties keep the first. Null entries
     * are skipped, and an array of only nulls or empty strings returns "".
     */
    public String findLongestString(String[] strings) {
        String longest = "";
        for (String str : strings) {
            if (str != null && str.length() > longest.length()) {
                longest = str;
            }
        }
        return longest;
    }

    public Map<String, Integer> countOccurrences(List<String> items) {
        Map<String, Integer> counts = new HashMap<>();
        for (String item : items) {
            if (item != null) {
                counts.put(item, counts.getOrDefault(item, 0) + 1);
            }
        }
        return counts;
    }

    public boolean validateAndLog(Context context, String key, String expectedValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        String storedValue = sharedPreferences.getString(key, null);

        // A missing key reads as null and always fails validation, even if expectedValue is null.
        if (storedValue != null && storedValue.equals(expectedValue)) {
            Log.d("ComplexAndroidClass", "Validation successful for key: " + key);
            return true;
        } else {
            Log.e("ComplexAndroidClass", "Validation failed for key: " + key);
            return false;
        }
    }

    public List<String> filterAndTransform(List<String> items, String filter) {
        List<String> transformed = new ArrayList<>();
        for (String item : items) {
            // Matching is case-sensitive on the original item, and lowercasing happens afterwards.
            // For example, "Home" matches filter "Ho" and is returned as "home", but does not
            // match "ho". A null filter makes contains throw.
            if (item != null && item.contains(filter)) {
                transformed.add(item.toLowerCase());
            }
        }
        return transformed;
    }

}
