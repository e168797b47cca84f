/*
 * Describes one splash animation as a raw resource id and a display scale; the preload manager
 * reads the id through getResId. The other methods are independent utilities: string storage in
 * the "AppPrefs" preferences, a weighted colour brightness, length filtering, logging map entries,
 * an email pattern check and showing a series of toasts.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashAnimation {

    private final int resId;
    private final float scale;

    public SplashAnimation(int resId, int percents) {
        this.resId = resId;
        // The percentage becomes a fraction: 75 gives 0.75 and 150 gives 1.5.
        this.scale = percents / 100f;
    }

    public int getResId() {
        return resId;
    }

    public float getScale() {
        return scale;
    }

    public void storeDataInPreferences(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveDataFromPreferences(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public int calculateColorBrightness(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // The weights add up to 1, so white gives 255 and black gives 0; pure red gives
        // sqrt(255*255*0.299), which is about 139.
        return (int) Math.sqrt(red * red * 0.299 + green * green * 0.587 + blue * blue * 0.114);
    }

    public List<String> filterStringsByLength(String[] input, int minLength) {
        List<String> filteredList = new ArrayList<>();
        for (String str : input) {
            if (str.length() >= minLength) {
                filteredList.add(str);
            }
        }
        return filteredList;
    }

    public void logMapEntries(Map<String, Integer> map) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            Log.d("MapEntry", "Key: " + key + ", Value: " + value);
        }
    }

    public boolean validateEmailFormat(String email) {
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        // matches needs the whole string to fit: letters, digits, dots, underscores or hyphens,
        // then @, a lowercase domain, one or more dots and a lowercase ending. A null email
        // throws.
        return email.matches(emailPattern);
    }

    public void showToastMessages(Context context, String[] messages) {
        for (String message : messages) {
            // Null and empty entries are skipped, and each remaining message gets its own short
            // toast.
            if (message != null && !message.isEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
