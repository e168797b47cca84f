/*
 * Opens the system uninstall screen for a package. When that screen reports success, it hands the
 * package name to the callback given at construction, which the fragment routes to the ViewModel.
 * The launcher is registered on the parent fragment when this object is built. removeApp records
 * the package before launching, so the result callback knows which app went. Only the most recent
 * request is remembered. The other methods are standalone helpers for toasts, sums, palindromes,
 * string filtering and the private "MyAppPreferences" store.
 */
package com.caldalix.easyhelper.tools.appmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AppManagerUtils {
    private int selectedPosition;
    /**
     * Set by removeApp just before the launch and read in the result callback; a second launch
     * before the first result arrives replaces it.
     */
    private String selectedPackage;
    private Consumer<String> onAppUninstalled;

    ActivityResultLauncher<Intent> activityResultLauncher;
    private TextView notice;

    public AppManagerUtils(Fragment parent, Consumer<String> onAppUninstalled) {
        this.onAppUninstalled = onAppUninstalled;

        // Results arrive through the parent fragment's activity result registry.
        activityResultLauncher = parent.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK triggers the callback; any other code, such as a cancel,
                    // leaves the list unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (selectedPackage != null)
                            onAppUninstalled.accept(selectedPackage);
                    }
                }
        );
    }

    /**
     * Odstrani aplikacijo iz sistema.
     * Ko je aplikacija odstranjena, se `onAppUninstalled` z odstranjenim pakunikom kliče.
     *
     * @param packageName je pakunik, ki predstavlja aplikacijo, ki jo želimo odstraniti
     */
    public void removeApp(String packageName) {
        // The "package:" scheme URI names the app to delete, for example package:com.example.app.
        final var uri = Uri.parse("package:" + packageName);
        final var uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(uri);
        // Asks the uninstaller to return a result code, which the callback above checks.
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // Recorded before the launch so the callback has it when the result comes back.
        selectedPackage = packageName;
        activityResultLauncher.launch(uninstallIntent);
    }

    public void displayMessage(Context context, String message) {
        // Null or empty input is only logged; no toast is shown.
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("ComplexClass", "Invalid context or message");
        }
    }

    public int calculateSum(int[] numbers) {
        int total = 0;
        // A null array gives 0; the int total wraps on overflow.
        if (numbers != null) {
            for (int number : numbers) {
                total += number;
            }
        }
        return total;
    }

    public boolean isPalindrome(String input) {
        if (input == null) {
            return false;
        }
        // Compares characters from both ends, case-sensitively. "abba" and "" are true; "abca" is
        // false at the second pair.
        int left = 0, right = input.length() - 1;
        while (left < right) {
            if (input.charAt(left) != input.charAt(right)) {
                return false;
            }
            left++;
            right--;
        }
        return true;
    }

    public List<String> filterStrings(List<String> strings, int minLength) {
        List<String> filteredList = new ArrayList<>();
        if (strings != null) {
            for (String str : strings) {
                // Null entries are dropped; a minLength of 0 keeps every non-null string.
                if (str != null && str.length() >= minLength) {
                    filteredList.add(str);
                }
            }
        }
        return filteredList;
    }

    public void saveToPreferences(Context context, String key, String value) {
        // Any null argument skips the write and only logs an error.
        if (context != null && key != null && value != null) {
            SharedPreferences preferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } else {
            Log.e("ComplexClass", "Invalid arguments for saving to preferences");
        }
    }

    public String retrieveFromPreferences(Context context, String key) {
        if (context != null && key != null) {
            SharedPreferences preferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
            // A missing key gives "Default Value"; a null context or key gives null.
            return preferences.getString(key, "Default Value");
        } else {
            Log.e("ComplexClass", "Invalid arguments for retrieving from preferences");
            return null;
        }
    }
}
