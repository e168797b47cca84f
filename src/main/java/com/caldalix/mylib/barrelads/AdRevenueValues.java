/*
 * Holds one ad revenue report as final fields: amount, network name, ad unit id and format.
 * MoonAnalytics.pushAdRevenue reads these through the getters to build its Firebase and AppMetrica
 * reports. The other instance methods are unrelated helpers for toasts, summing, counting and
 * filtering, and none of them reads the revenue fields.
 */
package com.caldalix.mylib.barrelads;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRevenueValues {
    private final double revenue;
    private final String networkName;
    private final String adUnitId;
    private final BarrelAdsFormat adFormat;

    /**
     * Stores the arguments as given, with no checks. pushAdRevenue reports only when revenue is
     * above zero.
     */
    public AdRevenueValues (
            double revenue,
            String networkName,
            String adUnitId,
            BarrelAdsFormat adFormat)
        {
        this.revenue = revenue;
        this.networkName = networkName;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public BarrelAdsFormat getAdFormat() {
        return adFormat;
    }

    /**
     * Shows one toast per message, skipping null and whitespace-only entries. Null or empty input
     * shows nothing.
     */
    public void showToastMessages(Context context, List<String> messages) {
        if (context == null || messages == null || messages.isEmpty()) {
            return;
        }

        for (String message : messages) {
            if (message != null && !message.trim().isEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds zero and positive values and skips negatives, so {5, -1, 2} gives 7.
     */
    public int calculateSum(int[] numbers) {
        if (numbers == null || numbers.length == 0) {
            return 0; // Return 0 for null or empty array
        }

        int sum = 0;
        for (int number : numbers) {
            if (number >= 0) { // Only add non-negative numbers
                sum += number;
            }
        }

        return sum;
    }

    /**
     * Null entries are skipped, so {"x", null, "x"} gives x=2.
     */
    public Map<String, Integer> countOccurrences(String[] words) {
        Map<String, Integer> occurrenceMap = new HashMap<>();

        if (words == null || words.length == 0) {
            return occurrenceMap; // Return empty map for null or empty array
        }

        for (String word : words) {
            if (word != null) { // Ignore null words
                occurrenceMap.put(word, occurrenceMap.getOrDefault(word, 0) + 1);
            }
        }

        return occurrenceMap;
    }

    /**
     * A blank filter returns an empty list rather than matching everything. Otherwise it keeps
     * non-null entries that contain filter.
     */
    public List<String> filterStrings(List<String> strings, String filter) {
        List<String> filteredStrings = new ArrayList<>();

        if (strings == null || filter == null || filter.trim().isEmpty()) {
            return filteredStrings; // Return empty list for invalid input
        }

        for (String str : strings) {
            if (str != null && str.contains(filter)) {
                filteredStrings.add(str);
            }
        }

        return filteredStrings;
    }


}
