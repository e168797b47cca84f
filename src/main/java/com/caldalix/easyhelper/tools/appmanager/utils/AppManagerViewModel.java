/*
 * Holds the app list for the fragment in LiveData. It loads the list on a single background thread
 * and publishes it back on the main thread. Removal after an uninstall replaces the list with a
 * filtered copy, which the observing fragment renders. The other methods are standalone helpers
 * for toasts, sums, string reversal, a prime test, filtering, map logging and delayed runnables.
 */
package com.caldalix.easyhelper.tools.appmanager.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pomožni razred, ki skrbi za povezavo s Fragmentom.
 * V metodi `searchApps` nalaga seznam aplikacij.
 */
public class AppManagerViewModel extends ViewModel {
    /**
     * Null until the first load finishes; each later update sets a new list instance.
     */
    private final MutableLiveData<List<AppsListItem>> appsListLiveData = new MutableLiveData<>();
    /**
     * A single worker thread, so repeated searchApps calls run one after another, never in
     * parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public LiveData<List<AppsListItem>> getAppsListLiveData() {
        return appsListLiveData;
    }

    public void searchApps(Context context) {
        executorService.execute(() -> {
            final var apps = AppLoader.loadApps(context);
            // setValue must run on the main thread, hence the post to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> appsListLiveData.setValue(apps));
        });
    }

    @Override
    protected void onCleared() {
        // A running load may still finish and post its list, but new tasks are rejected.
        executorService.shutdown();
    }

    public void removeAppByPackage(String packageName) {
        final var currentList = appsListLiveData.getValue();
        // Before the first load has finished there is nothing to remove, so the call does nothing.
        if (currentList != null) {
            // Works on a copy so the list the adapter holds is not changed in place. Every entry
            // with that package is dropped.
            var updatedList = new ArrayList<>(currentList);
            updatedList.removeIf(app -> app.getPackageName().equals(packageName));
            appsListLiveData.setValue(updatedList); // Osveži seznam
        }
    }

    public void showToast(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public int calculateSum(int[] numbers) {
        int sum = 0;
        if (numbers != null) {
            for (int number : numbers) {
                sum += number;
            }
        }
        return sum;
    }

    public String reverseString(String input) {
        if (input == null) {
            return "";
        }
        return new StringBuilder(input).reverse().toString();
    }

    public boolean isPrime(int number) {
        // Trial division up to the square root: 9 fails at i = 3, and for 2 the loop never runs,
        // so 2 is prime.
        if (number <= 1) return false;
        for (int i = 2; i <= Math.sqrt(number); i++) {
            if (number % i == 0) {
                return false;
            }
        }
        return true;
    }

    public List<String> filterStrings(List<String> strings, int minLength) {
        List<String> filteredList = new ArrayList<>();
        if (strings != null) {
            for (String str : strings) {
                if (str != null && str.length() >= minLength) {
                    filteredList.add(str);
                }
            }
        }
        return filteredList;
    }

    public void logMapEntries(Map<String, Integer> map) {
        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                Log.d("ComplexClass", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
            }
        }
    }

    public void delayedAction(long delay, Runnable action) {
        if (action != null) {
            // Handler() binds to the calling thread's Looper, so this must be called on such a
            // thread; the action runs there after delay milliseconds.
            new Handler().postDelayed(action, delay);
        }
    }
}
