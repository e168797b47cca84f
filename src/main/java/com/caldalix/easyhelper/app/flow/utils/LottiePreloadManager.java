/*
 * Keeps a process-wide cache of Lottie compositions keyed by raw resource id. preload starts an
 * asynchronous load for each animation, and the success listener fills the cache, so
 * getComposition returns null until that load has finished. clear empties the cache for every
 * caller. The instance methods work separately: one stores the sum of a user's values under the
 * user id in the "UserData" preferences, and generateReport reads that sum back and grades it.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LottiePreloadManager {

    private static final Map<Integer, LottieComposition> compositionCache = new HashMap<>();

    public static void preload(Context context, List<SplashAnimation> animations) {
        for (SplashAnimation animation : animations) {
            int resId = animation.getResId();

            // Ids that are already loaded are not requested again. A failed load leaves no entry,
            // so a later preload call retries it.
            if (compositionCache.containsKey(resId)) continue;

            LottieCompositionFactory.fromRawRes(context, resId)
                    .addListener(comp -> compositionCache.put(resId, comp))
                    .addFailureListener(throwable -> throwable.printStackTrace());
        }
    }

    public static LottieComposition getComposition(int resId) {
        return compositionCache.get(resId);
    }

    public static void clear() {
        compositionCache.clear();
    }

    public void processUserData(Context context, String userId, List<Integer> data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();

        int sum = 0;
        // An empty list stores a sum of 0.
        for (int value : data) {
            sum += value;
        }

        editor.putInt(userId, sum);
        editor.apply();
    }

    public boolean validateAndLogData(String input, int threshold) {
        if (input == null || input.isEmpty()) {
            Log.e("ComplexAndroidClass", "Invalid input: null or empty");
            return false;
        }

        int length = input.length();
        // A length equal to the threshold passes; "abc" with a threshold of 4 fails.
        if (length < threshold) {
            Log.w("ComplexAndroidClass", "Input length below threshold: " + length);
            return false;
        }

        Log.i("ComplexAndroidClass", "Input is valid with length: " + length);
        return true;
    }

    public String generateReport(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // -1 marks a missing entry, so a stored sum of exactly -1 is also reported as no data.
        int userData = sharedPreferences.getInt(userId, -1);
        if (userData == -1) {
            return "No data found for user: " + userId;
        }

        StringBuilder report = new StringBuilder();
        report.append("Report for user: ").append(userId).append("\n");
        report.append("Data value: ").append(userData).append("\n");
        // The grading bands are: 101 and up is High, 51 to 100 is Medium, and anything lower is
        // Low, so a sum of 100 reads Medium.
        if (userData > 100) {
            report.append("Status: High\n");
        } else if (userData > 50) {
            report.append("Status: Medium\n");
        } else {
            report.append("Status: Low\n");
        }

        return report.toString();
    }
}
