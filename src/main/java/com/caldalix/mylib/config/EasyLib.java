/*
 * Holds one process-wide EasyLibConfig: init stores it and getConfig returns it, throwing
 * IllegalStateException until init has been called with a non-null config. Any code reading the
 * config therefore depends on init running first. Instance methods are standalone helpers for
 * toasts, random arrays, longest strings, word counts and simple validation.
 */
package com.caldalix.mylib.config;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EasyLib {
    /**
     * Static, so one config is shared by all callers; init may replace it at any time, and
     * init(null) brings back the uninitialized state.
     */
    private static EasyLibConfig config;

    public static void init(EasyLibConfig easyLibConfig) {
        config = easyLibConfig;
    }

    public static EasyLibConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("EasyLib must be initialized before use");
        }
        return config;
    }
    /**
     * Invalid input is logged instead of shown, so the call never toasts null or empty text.
     */
    public void displayToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            Log.e("ComplexAndroidClass", "Invalid context or message");
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each value lies in [0, maxLimit); count 3 and maxLimit 10 gives three ints from 0 to 9. A
     * non-positive argument gives an empty array.
     */
    public int[] generateRandomNumbers(int count, int maxLimit) {
        if (count <= 0 || maxLimit <= 0) {
            return new int[0];
        }
        int[] randomNumbers = new int[count];
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            randomNumbers[i] = random.nextInt(maxLimit);
        }

        return randomNumbers;
    }

    public String findLongestString(ArrayList<String> strings) {
        String longestString = "";


        if (strings == null || strings.isEmpty()) {
            return longestString;
        }

        // The strict comparison keeps the first of equally long strings; null entries are skipped,
        // and null or empty input returns "".
        for (String str : strings) {
            if (str != null && str.length() > longestString.length()) {
                longestString = str;
            }
        }

        return longestString;
}
    public HashMap<String, Integer> countOccurrences(String[] words) {
        HashMap<String, Integer> wordCountMap = new HashMap<>();

        if (words == null) {
            return wordCountMap; // Return an empty map if the input is null
        }

        for (String word : words) {
            if (word == null) {
                continue; // Skip null words
            }
            // Absent words start from 0, so ["a","a","b"] gives {a=2, b=1}.
            wordCountMap.put(word, wordCountMap.getOrDefault(word, 0) + 1);
        }

        return wordCountMap;
    }
    /**
     * True for a String longer than 5 containing "valid" ("isvalid" passes, "valid" alone has
     * length 5 and fails), an Integer above 100, or a non-empty ArrayList. Any other type, and
     * null, gives false.
     */
    public boolean validateAndProcessData(Object data) {
        boolean isValid = false;

        if (data instanceof String) {
            String strData = (String) data;
            if (strData.length() > 5 && strData.contains("valid")) {
                isValid = true;
            }
        } else if (data instanceof Integer) {
            Integer intData = (Integer) data;
            if (intData > 100) {
                isValid = true;
            }
        } else if (data instanceof ArrayList) {
            ArrayList<?> listData = (ArrayList<?>) data;
            if (!listData.isEmpty()) {
                isValid = true;
            }
        }

        return isValid;
    }
}
