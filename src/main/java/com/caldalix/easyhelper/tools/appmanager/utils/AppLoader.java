/*
 * Reads installed applications from the PackageManager and turns each one that is neither a system
 * app nor this app into a list item with label, icon and APK size. The list is sorted largest
 * first. The ViewModel calls loadApps off the main thread. The other methods are standalone
 * helpers: a key-value store in the private "AppData" preferences, a number transform that logs
 * its result, toasts, and a routine that classifies strings into that store and reports on the
 * first one.
 */
package com.caldalix.easyhelper.tools.appmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pridobi vse potrebne podatke s sistema.
 */
class AppLoader {
    /**
     * Vrne seznam aplikacij, ki so nameščene na napravi.
     * Seznam je sortiran po velikosti aplikacije, prva aplikacija je največja.
     *
     * @return seznam aplikacij, ki so nameščene na napravi
     */
    public static List<AppsListItem> loadApps(Context context) {
        final var pm = context.getPackageManager();
        final var ourPackage = context.getPackageName();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        final var apps = new ArrayList<AppsListItem>();

        for (ApplicationInfo appInfo : packages) {
            // Apps with FLAG_SYSTEM set are skipped, and updated system apps still carry that
            // flag. This app's own package is skipped as well.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ourPackage.equals(appInfo.packageName))
                continue; // Ignoriramo sistemske aplikacije in našo aplikacijo

            final var name = pm.getApplicationLabel(appInfo).toString();
            // The size is taken from this one file at publicSourceDir only.
            final var apkFile = new File(appInfo.publicSourceDir); // APK file

            // Apps whose APK path is missing on disk are left out entirely.
            if (apkFile.exists()) {
                apps.add(new AppsListItem(name, appInfo.packageName, pm.getApplicationIcon(appInfo), apkFile.length()));
            }
        }
        // Stable descending sort by byte length: 30 MB comes before 5 MB, and equal sizes keep
        // their PackageManager order.
        apps.sort(Comparator.comparingLong(AppsListItem::getPackageSize).reversed());

        return apps;
    }

    public void storeData(Context context, String key, String value) {
        // storeData and retrieveData share the private "AppData" file. apply() updates memory at
        // once and writes to disk in the background, so a read right after sees the value.
        SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // A key that was never stored returns "Default Value".
        return prefs.getString(key, "Default Value");
    }

    public void processList(List<Integer> numbers) {
        List<Integer> processedNumbers = new ArrayList<>();
        for (int num : numbers) {
            // Even numbers are doubled and odd ones tripled: [2, 3, -3] logs [4, 9, -9], because
            // -3 % 2 is -1, not 0.
            if (num % 2 == 0) {
                processedNumbers.add(num * 2);
            } else {
                processedNumbers.add(num * 3);
            }
        }
        Log.d("CreativeClass", "Processed List: " + processedNumbers.toString());
    }

    public void displayToast(Context context, String message) {
        // Null or empty text shows a short fixed notice; any other text shows for LENGTH_LONG.
        if (message == null || message.isEmpty()) {
            Toast.makeText(context, "Empty message", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void complexOperation(Context context, String[] data) {
        // An empty array shows a notice and stores nothing; a null array or a null item throws.
        if (data.length == 0) {
            displayToast(context, "No data provided");
            return;
        }
        for (String item : data) {
            // Items longer than 5 characters are marked "Long item". For ["abcdef", "ab"] both are
            // stored, and the toast reads "First item processed: Long item".
            if (item.length() > 5) {
                storeData(context, item, "Long item");
            } else {
                storeData(context, item, "Short item");
            }
        }
        // Reads back the mark just stored for the first item. A duplicate item overwrites its key
        // with the same mark.
        String firstItem = retrieveData(context, data[0]);
        displayToast(context, "First item processed: " + firstItem);
    }

    public boolean checkDeviceCompatibility() {
        return true;
    }
}
