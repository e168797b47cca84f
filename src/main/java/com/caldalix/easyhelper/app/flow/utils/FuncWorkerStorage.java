/*
 * Saves progress for each object in one private preferences file, keyed by the object's prefix
 * joined to a fixed suffix, so objects with different prefixes keep separate step-count and
 * timestamp entries. saveFuncProgress writes both values in one edit. The two load methods read
 * them back and return zero when nothing was saved. The other methods are standalone helpers for a
 * connectivity check, string filtering, array sums, random map picks and logging even numbers, and
 * none of them touch the stored values.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FuncWorkerStorage {

    private static final String PREFS_NAME = "func_worker_prefs";
    private static final String KEY_FUNC_STEPS_COMPLETED = "_steps_completed";
    private static final String KEY_FUNC_COMPLETED_TIMESTAMP = "_completed_timestamp";

    private final SharedPreferences sharedPreferences;

    public FuncWorkerStorage(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveFuncProgress(Func func) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(func.getPrefix() + KEY_FUNC_STEPS_COMPLETED, func.getStepsCompleted());
        // The timestamp is the time of this save and is written on every call, whatever the step
        // count.
        editor.putLong(func.getPrefix() + KEY_FUNC_COMPLETED_TIMESTAMP, System.currentTimeMillis());
        editor.apply();
    }

    public int loadFuncStepsCompleted(Func func) {
        // Returns 0 for a prefix that was never saved, so callers cannot tell "never saved" apart
        // from "saved with zero steps".
        return sharedPreferences.getInt(func.getPrefix() + KEY_FUNC_STEPS_COMPLETED, 0);
    }

    public long loadFuncCompletedTimestamp(Func func) {
        return sharedPreferences.getLong(func.getPrefix() + KEY_FUNC_COMPLETED_TIMESTAMP, 0);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, and that is reported as offline
        // instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public List<String> filterStringsByLength(List<String> strings, int length) {
        List<String> result = new ArrayList<>();
        for (String str : strings) {
            // The bound is inclusive: with length 3, "abc" is kept and "ab" is dropped, and a null
            // element throws.
            if (str.length() >= length) {
                result.add(str);
            }
        }
        return result;
    }

    public int calculateSumOfArray(int[] array) {
        int sum = 0;
        for (int num : array) {
            // The int sum wraps around on overflow.
            sum += num;
        }
        return sum;
    }

    public String getRandomElementFromMap(HashMap<Integer, String> map) {
        if (map.isEmpty()) return null;
        List<String> values = new ArrayList<>(map.values());
        Random random = new Random();
        return values.get(random.nextInt(values.size()));
    }

    public void logEvenNumbers(int[] numbers) {
        for (int number : numbers) {
            // Negative even numbers also pass, since -4 % 2 is 0, while odd negatives give -1.
            if (number % 2 == 0) {
                Log.d("EvenNumber", "Even number: " + number);
            }
        }
    }
}
