/*
 * Value object for one push message: a title, body text, button label and PushType, all set once
 * in the constructor and returned unchanged by the getters. The fields are package-private, so
 * code in this package can also read or change them directly. The remaining methods are
 * independent helpers: an "AppPrefs" store, a toast and small collection checks.
 */
package com.caldalix.mylib.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Push {
    String title;
    String text;
    PushType pushType;
    String button;

    public Push(String title, String text, String button, PushType pushType) {
        this.title = title;
        this.text = text;
        this.pushType = pushType;
        this.button = button;
    }

    public  String getButton(){
        return button;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public PushType getPushType(){
        return pushType;
    }

    /**
     * Uses "AppPrefs", the same file MoonNotificationsConfig.saveToPreferences writes, so keys are
     * shared between them.
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "Default Value");
    }

    public void displayToast(Context context, String message, int duration) {
        // Any duration other than LENGTH_LONG, including custom values, becomes LENGTH_SHORT.
        Toast toast = Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only when the sum is strictly above 100: {50, 50} gives false, {50, 51} gives true; a
     * null or empty array gives false.
     */
    public boolean processArray(int[] array) {
        if (array == null || array.length == 0) {
            return false;
        }

        int sum = 0;

        for (int num : array) {
            sum += num;
        }

        if (sum > 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts each item; real counts start at 1, so the {"Empty": 0} result marks a null or empty
     * list even if the list could hold the string "Empty".
     */
    public HashMap<String, Integer> analyzeList(ArrayList<String> list) {
        HashMap<String, Integer> frequencyMap = new HashMap<>();
        if (list == null || list.isEmpty()) {
            // Handle empty or null list
            frequencyMap.put("Empty", 0);
            return frequencyMap;
        }

        for (String item : list) {
            if (frequencyMap.containsKey(item)) {
                frequencyMap.put(item, frequencyMap.get(item) + 1);
            } else {
                frequencyMap.put(item, 1);
            }
        }
        return frequencyMap;
    }
}
