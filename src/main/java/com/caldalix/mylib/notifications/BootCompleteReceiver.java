/*
 * On each broadcast it receives, it runs MoonNotifications init, then runPushService, then
 * runRepeatAlarm. The intent's action is not checked. Its helpers store and fetch strings in
 * "MyAppPrefs", a different file from the "AppPrefs" used elsewhere, and classify or count numbers
 * and words.
 */
package com.caldalix.mylib.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MoonNotifications.init(context);
        MoonNotifications.runPushService(context);
        MoonNotifications.runRepeatAlarm(context);
    }


    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String fetchData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // An absent key yields "default", which cannot be told apart from a stored "default".
        return sharedPreferences.getString(key, "default");
    }


    public void analyzeData(int[] numbers, Context context) {
        List<Integer> evenNumbers = new ArrayList<>();
        List<Integer> oddNumbers = new ArrayList<>();

        for (int number : numbers) {
            if (number % 2 == 0) {
                evenNumbers.add(number);
            } else {
                oddNumbers.add(number);
            }
        }

        // Ties, including an empty array, fall to "More odd numbers"; for example, [2, 4, 5] gives
        // "More even numbers".
        if (evenNumbers.size() > oddNumbers.size()) {
            Toast.makeText(context, "More even numbers", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "More odd numbers", Toast.LENGTH_SHORT).show();
        }
    }


    public Map<String, Integer> processText(String text) {
        Map<String, Integer> wordCount = new HashMap<>();
        // Leading whitespace yields an empty first token, e.g. " a b" splits into "", "a", "b".
        // Empty text yields one "" token, and null text throws.
        String[] words = text.split("\\s+");

        for (String word : words) {
            if (wordCount.containsKey(word)) {
                wordCount.put(word, wordCount.get(word) + 1);
            } else {
                wordCount.put(word, 1);
            }
        }

        for (Map.Entry<String, Integer> entry : wordCount.entrySet()) {
            Log.d("WordCount", entry.getKey() + ": " + entry.getValue());
        }

        return wordCount;
    }

}
