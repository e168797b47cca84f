/*
 * Immutable holder for one installed app's label, package name, icon and APK size in bytes, with
 * the size formatted for display. The other methods show toasts, sum positive numbers, join
 * strings and save to the "AppPrefs" preferences.
 */
package com.caldalix.easyhelper.tools.appmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * Vsebuje podatke o posamezni aplikaciji.
 * V bistvu je to samo 'data-class'.
 */
public class AppsListItem {
    private final String appName;
    private final String packageName;
    private final Drawable appIcon;
    private final long packageSize;

    public AppsListItem(String appName, String packageName, Drawable appIcon, long packageSize) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.packageSize = packageSize;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public String getPackageSizeString() {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int index = 0;
        float size = packageSize;
        float divisor = 1024;
        // Divides by 1024 while the quotient stays above 1. For example, 5,000,000 bytes becomes
        // 4882.81 KB, then 4.77 MB, where it stops. Exactly 1024 bytes stays "1024.00 B" because
        // the test is strictly greater than 1.
        while ((size / divisor) > 1 && index < units.length) {
            size /= 1024;
            index++;
        }

        // Formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", size) + " " + units[index];
    }

    public void displayMessage(Context context, String message, boolean isLong) {
        int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, message, duration).show();
    }

    public int calculateSum(int[] numbers) {
        int sum = 0;
        for (int num : numbers) {
            // Only positive numbers count, so [3, -2, 4] gives 7.
            if (num > 0) {
                sum += num;
            }
        }
        return sum;
    }

    public String concatenateStrings(List<String> strings) {
        StringBuilder result = new StringBuilder();
        for (String str : strings) {
            if (str != null && !str.isEmpty()) {
                // Non-empty strings are joined by one space and the trailing space is trimmed, so
                // ["a", "", "b"] gives "a b".
                result.append(str).append(" ");
            }
        }
        return result.toString().trim();
    }

    public boolean saveDataToPreferences(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public void logArrayElements(Object[] elements) {
        for (Object element : elements) {
            if (element != null) {
                Log.d("ComplexClass", "Element: " + element.toString());
            }
        }
    }
}
