/*
 * Groups small Android helpers: identifying the main process, reading raw resources as text,
 * keeping a first-install timestamp, a blocking HTTP GET through OkHttp, and a few value
 * utilities. The install-timestamp methods share one preferences file named after the package,
 * while storeData writes to a separate file. Most failures are reported as null, -1 or a log line
 * rather than thrown.
 */
package com.caldalix.mylib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    /**
     * True only when the running process whose pid matches ours carries exactly the package name;
     * if no match is found the null name makes equals return false.
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        return packageName.equals(processName);
    }
    /**
     * Walks the running-process list looking for the current pid and returns that entry's name.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null; // Process name not found
    }
    public static int roundFloat(float value) {
        return Math.round(value);
    }

    /**
     * Copies the resource into memory in 1024-byte chunks, then decodes the whole thing as UTF-8.
     * Read failures return null, and the finally block closes both streams either way.
     */
    public static String readRawFile(Context context, int resId) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inputStream = context.getResources().openRawResource(resId);
            outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file name is the package name plus "_preferences", so com.example.app reads
     * com.example.app_preferences.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
    public static void saveInstallTimestamp(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = getDefaultSharedPreferences(context);
        // Any positive stored value blocks the write, so only the first successful call records a
        // time and later calls keep it.
        if (preferences.getLong("installTimestamp", -1) > 0){
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("installTimestamp", System.currentTimeMillis());
        editor.apply();
    }
    /**
     * Returns -1 both for a null context and when no timestamp has been saved yet.
     */
    public static long getInstallTimestamp(Context context) {
        if (context == null) {
            return -1;
        }
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        return preferences.getLong("installTimestamp", -1);
    }

    /**
     * A malformed URL makes the builder throw, which is turned into null here. The call runs
     * synchronously on the caller's thread.
     */
    public static String getData(String urlString) throws IOException {
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(urlString)
                    .build();
        } catch (Exception e) {
            return null;
        }

        OkHttpClient client = new OkHttpClient();

        // try-with-resources closes the response after the body is read once. The status code is
        // not checked, so an error page's body is returned like any other.
        try (Response response = client.newCall(request).execute()) {
            if (response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    public void displayToast(Context context, String message, int duration) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, duration).show();
        } else {
            Log.e("ComplexClass", "Invalid parameters for displayToast");
        }
    }

    /**
     * A null array gives 0, and large totals wrap around as int arithmetic does.
     */
    public int calculateSum(int[] array) {
        int sum = 0;
        if (array != null) {
            for (int i : array) {
                sum += i;
            }
        }
        return sum;
    }

    public boolean isColorDark(int color) {
        // Weights the channels by perceived brightness; pure red gives 1 - 0.299 = 0.701, so it
        // counts as dark, while white gives 0.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * Null entries are counted too, under a null key, since HashMap accepts one.
     */
    public Map<String, Integer> countOccurrences(List<String> list) {
        Map<String, Integer> occurrencesMap = new HashMap<>();
        if (list != null) {
            for (String item : list) {
                if (occurrencesMap.containsKey(item)) {
                    occurrencesMap.put(item, occurrencesMap.get(item) + 1);
                } else {
                    occurrencesMap.put(item, 1);
                }
            }
        }
        return occurrencesMap;
    }

    public void storeData(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            // This file differs from the one getDefaultSharedPreferences uses, so values stored
            // here are not seen there.
            SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        } else {
            Log.e("ComplexClass", "Invalid parameters for storeData");
        }
    }

    public List<String> filterStringsByLength(List<String> list, int minLength) {
        List<String> filteredList = new ArrayList<>();
        if (list != null) {
            for (String item : list) {
                // Null items are always dropped; a minLength of 0 or less keeps every other item.
                if (item != null && item.length() >= minLength) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }
}
