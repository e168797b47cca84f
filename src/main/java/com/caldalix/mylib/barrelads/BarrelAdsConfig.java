/*
 * Holds the same ad settings that BarrelAds receives, as an immutable object with getters. It also
 * carries unrelated helpers for preferences, number mapping, word counting and debug logging.
 */
package com.caldalix.mylib.barrelads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarrelAdsConfig {

    private final String applovinSdkKey;
    private final String maxInterID;
    private final String maxBannerID;
    private final String maxMrecId;
    private final String privacyUrl;
    private final boolean testGdpr;
    private final boolean showMediationDebugger;
    private final boolean showAds;

    /**
     * Only stores the values, without checking them. All fields are final, so a configuration
     * cannot change after it is built.
     */
    public BarrelAdsConfig(String applovinSdkKey, String maxInterID, String maxBannerID,
                           String maxMrecId, String privacyUrl, boolean testGdpr,
                           boolean showMediationDebugger, boolean showAds) {
        this.applovinSdkKey = applovinSdkKey;
        this.maxInterID = maxInterID;
        this.maxBannerID = maxBannerID;
        this.maxMrecId = maxMrecId;
        this.privacyUrl = privacyUrl;
        this.testGdpr = testGdpr;
        this.showMediationDebugger = showMediationDebugger;
        this.showAds = showAds;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }

    public String getMaxInterID() {
        return maxInterID;
    }

    public String getMaxBannerID() {
        return maxBannerID;
    }

    public String getMaxMrecId() {
        return maxMrecId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public boolean isTestGdpr() {
        return testGdpr;
    }

    public boolean isShowMediationDebugger() {
        return showMediationDebugger;
    }

    public boolean isShowAds() {
        return showAds;
    }

    // Metodo semplice per salvare dati in una SharedPreferences
    public void storeData(Context context, String key, String value) {
        // Writes go to the "MyAppPrefs" file. A null or empty key, or a null value, leaves the
        // file untouched even though an editor was opened. The context must be non-null.
        android.content.SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        if (key != null && !key.isEmpty() && value != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    // Metodo per recuperare dati da una SharedPreferences
    public String retrieveData(Context context, String key) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        if (key != null && !key.isEmpty()) {
            // The sentinels "Default Value" for a missing key and "Invalid Key" for a null or
            // empty key are ordinary strings, so callers cannot tell them apart from a stored
            // value with the same text.
            return prefs.getString(key, "Default Value");
        }
        return "Invalid Key";
    }

    // Metodo per processare e restituire una lista di numeri
    public List<Integer> processNumbers(int[] numbers) {
        List<Integer> processedNumbers = new ArrayList<>();
        // A null or empty array gives an empty list. For example, [1, 2, -3] gives [3, 4, -9].
        // Since -3 % 2 is -1 and not 0, negative odd numbers take the odd branch.
        if (numbers != null && numbers.length > 0) {
            for (int number : numbers) {
                if (number % 2 == 0) {
                    processedNumbers.add(number * 2); // Moltiplica i numeri pari per 2
                } else {
                    processedNumbers.add(number * 3); // Moltiplica i numeri dispari per 3
                }
            }
        }
        return processedNumbers;
    }

    // Metodo per contare le occorrenze di parole in un array di stringhe
    public Map<String, Integer> countOccurrences(String[] words) {
        // Null words are skipped and matching is case-sensitive. For example, ["x","X","x"] gives
        // x=2 and X=1.
        Map<String, Integer> wordCount = new HashMap<>();
        if (words != null) {
            for (String word : words) {
                if (word != null) {
                    if (wordCount.containsKey(word)) {
                        wordCount.put(word, wordCount.get(word) + 1);
                    } else {
                        wordCount.put(word, 1);
                    }
                }
            }
        }
        return wordCount;
    }

    // Metodo per loggare messaggi personalizzati
    public void logMessages(String tag, String[] messages) {
        // Each non-null, non-empty message is logged at debug level. A null tag or a null array
        // logs nothing.
        if (tag != null && messages != null) {
            for (String message : messages) {
                if (message != null && !message.isEmpty()) {
                    android.util.Log.d(tag, message);
                }
            }
        }
    }

}
