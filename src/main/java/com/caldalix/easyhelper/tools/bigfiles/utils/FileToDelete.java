/*
 * Serializable record of one item chosen for deletion: its content URI and its size in bytes. The
 * URI is stored as a String and parsed back into a Uri on every getUri call. The preference,
 * colour, random-number and logging methods work only on their arguments.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileToDelete implements Serializable {

    private final String uriString;
    private final Long fileSize;

    /**
     * A null uri throws here when toString is called.
     */
    public FileToDelete(Uri uri, Long size){
        this.uriString = uri.toString();
        this.fileSize=size;
    }

    /**
     * Returns a newly parsed Uri each time.
     */
    public Uri getUri(){
        return Uri.parse(this.uriString);
    }
    public Long getFileSize(){
        return this.fileSize;
    }

    /**
     * Writes to "MyPrefs", the same file BigFiles and DeletedFilesData use.
     */
    public void storeDataInPreferences(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "Default Value" for a missing key.
     */
    public String retrieveDataFromPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return preferences.getString(key, "Default Value");
    }

    /**
     * The three weights sum to 1.0, so results run from 0 to 255. White gives 255, black gives 0,
     * and pure red gives sqrt(65025 × 0.241) ≈ 125.18, truncated to 125.
     */
    public int calculateColorBrightness(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return (int) Math.sqrt(red * red * .241 + green * green * .691 + blue * blue * .068);
    }

    /**
     * Values fall in min..max inclusive; for example, 1 and 6 give nextInt(6) + 1, which is 1 to
     * 6. A count of 0 or less returns an empty list, and max below min makes nextInt throw.
     */
    public List<Integer> generateRandomNumbers(int count, int min, int max) {
        List<Integer> randomNumbers = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            randomNumbers.add(random.nextInt((max - min) + 1) + min);
        }
        return randomNumbers;
    }

    /**
     * Negative levels log an error. Level 0 logs the message at debug and level 1 at info. Higher
     * levels log a fixed warning instead of the message.
     */
    public void logMessageWithCondition(String message, int level) {
        if (level < 0) {
            Log.e("CreativeClass", "Invalid log level");
            return;
        }
        if (level == 0) {
            Log.d("CreativeClass", message);
        } else if (level == 1) {
            Log.i("CreativeClass", message);
        } else {
            Log.w("CreativeClass", "Log level too high, defaulting to warning");
        }
    }
}
