/*
 * Keeps running totals for a deletion session: how many files were removed and their combined size
 * in bytes. The size is shown as text through Utils.longSizeToString. Count and size are raised by
 * separate calls, so they agree only if callers make both for each file. The remaining methods are
 * standalone helpers for toasts, sums, preferences and strings.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.easyhelper.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeletedFilesData {
    private int deletedFilesCount;
    /**
     * Held as a long so totals above the int limit of 2,147,483,647 bytes don't wrap.
     */
    private long deletedFilesSize;

    public DeletedFilesData(){
        deletedFilesCount = 0;
        deletedFilesSize = 0L;
    }

    /**
     * Adds one per call, independent of any size added.
     */
    public void increaseDeletedFiles(){
        deletedFilesCount+=1;
    }

    /**
     * Adds the bytes as given; for example, files of 1500 and 2500 bytes give 4000.
     */
    public void addDeletedFilesSize(long sizeBytes){
        deletedFilesSize += sizeBytes;
    }

    public int getDeletedFilesCount(){
        return deletedFilesCount;
    }
    public String getDeletedFilesSizeString(){
        return Utils.longSizeToString(deletedFilesSize);
    }

    /**
     * A null context, or a null or empty message, only writes an error log; no toast is shown.
     */
    public void displayMessage(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            Log.e("ComplexClass", "Invalid context or message");
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for a null or empty array. The sum wraps on int overflow.
     */
    public int calculateSum(int[] numbers) {
        if (numbers == null || numbers.length == 0) {
            return 0;
        }
        int sum = 0;
        for (int num : numbers) {
            sum += num;
        }
        return sum;
    }

    /**
     * Returns null for a null context or a missing key, which differs from the "default" returned
     * for a key absent from "MyPrefs".
     */
    public String getPreferenceValue(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return preferences.getString(key, "default");
    }

    /**
     * A null list or substring gives an empty list. An empty substring matches every string, and a
     * null element throws.
     */
    public List<String> filterStrings(List<String> strings, String substring) {
        List<String> filteredList = new ArrayList<>();
        if (strings != null && substring != null) {
            for (String str : strings) {
                if (str.contains(substring)) {
                    filteredList.add(str);
                }
            }
        }
        return filteredList;
    }

    /**
     * Logs manufacturer and model at info level.
     */
    public void logDeviceInfo() {
        String deviceInfo = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
        Log.i("ComplexClass", deviceInfo);
    }

    /**
     * Places the delimiter only between elements; for example, ["a", "b", "c"] with "-" gives
     * "a-b-c". Null elements are appended as the text "null".
     */
    public String concatenateStrings(String[] strings, String delimiter) {
        if (strings == null || delimiter == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i < strings.length - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public boolean isDeviceCompatible() {
        // Always reports the device as compatible
        return true;
    }
}
