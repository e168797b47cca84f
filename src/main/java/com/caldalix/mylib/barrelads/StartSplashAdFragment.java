/*
 * Splash fragment that waits for an interstitial ad before calling goNextFragment. When ads are
 * enabled, a runnable first runs 3 s after start and then polls once a second. It moves on with
 * the install referrer's flow flag when the interstitial is ready, and with false on an ad error
 * or after a timeout. When ads are disabled, it moves on once after 3 s. Polling is cancelled in
 * onPause and onDestroyView and restarted from onResume, with adLogicStarted preventing a double
 * schedule. It also asks for notification permission and has standalone storage and list helpers.
 */
package com.caldalix.mylib.barrelads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.analytics.MoonAnalytics;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.notifications.MoonNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartSplashAdFragment extends EasyFragment {
    private static final String TAG = "StartSplashAdController";
    private Handler handler;
    private Runnable splashRunnable;
    BarrelAds barrelAds;
    private boolean adLogicStarted = false;

    /**
     * Starts at 3 to count the initial 3000 ms delay. The run at t seconds sees seconds = t, so
     * the timeout branch fires at seconds 24, about 24 s after start. onPause keeps the count and
     * onDestroyView resets it.
     */
    private int seconds = 3;
    private final int INTER_TIMEOUT = 23;

    /**
     * Does nothing here, so a subclass has to override it for the splash to leave this screen.
     */
    public void goNextFragment(boolean isFlowHard) {
    }

    @Override
    public void initFragment() {
        super.initFragment();
        // barrelAds is fetched before initAdLogic because the ad path and its null check depend on
        // it.
        barrelAds = getBarrelAds();
        // Also called from onResume; the adLogicStarted guard makes the second call a no-op while
        // a runnable is pending.
        initAdLogic();
        checkNotificationPermission(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        initAdLogic();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending poll and clears the flag so onResume can schedule again; seconds is
        // kept, so the timeout continues from where it stopped.
        if (handler != null && splashRunnable != null) {
            handler.removeCallbacks(splashRunnable);
            adLogicStarted = false;
        }
    }

    private void initAdLogic() {
        if (adLogicStarted) return;
        // The flag is set before the null check, so when barrelAds is null nothing is posted and
        // later calls return early.
        adLogicStarted = true;
        handler = new Handler(Looper.getMainLooper());
        if (barrelAds == null) return;

        if (barrelAds.isSHOW_ADS())
            splashRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stops if the fragment was detached between posts; requireContext below would
                    // throw otherwise.
                    if (!isAdded() || getActivity() == null) return;

                    // A ready interstitial wins over an error or a timeout; only this branch
                    // passes the referrer's flow flag, and every other branch passes false.
                    if (barrelAds.isInterReady()) {
                        goNextFragment(MoonInstallReferrer.isFlowHard(requireContext()));
                        return;
                    }
                    if (barrelAds.isInterSplashError()) {
                        Log.wtf(TAG, "BarrelAds Error");
                        goNextFragment(false);
                        return;
                    }

                    if (seconds > INTER_TIMEOUT) {
                        Log.wtf(TAG, "Load inter timeout");
                        MoonAnalytics.pushEventSplashTimeout();
                        goNextFragment(false);
                    } else {
                        seconds++;
                        // Reposting this same runnable keeps it removable through removeCallbacks
                        // in onPause and onDestroyView.
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        else
            splashRunnable = () -> goNextFragment(false);
        handler.postDelayed(splashRunnable, 3000);
    }
    
    private void checkNotificationPermission(Activity activity) {
        // Asks only when permission is missing, passing null as the second argument.
        if (!MoonNotifications.checkPermissions(activity))
            MoonNotifications.requestNotificationPermission(activity, null);
    }
    


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null && splashRunnable != null) {
            handler.removeCallbacks(splashRunnable);
            adLogicStarted = false;
            // Resetting here makes a recreated view wait a full 24 s again.
            seconds = 3; // Reset seconds for new initialization
        }
    }

    public void storeData(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null key, or a null value, only shows an error toast; valid data is applied
        // to "MyPrefs" asynchronously.
        if (key != null && !key.isEmpty() && value != null) {
            editor.putString(key, value);
            editor.apply();
            Toast.makeText(context, "Data stored successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Invalid key or value", Toast.LENGTH_SHORT).show();
        }
    }

    public String fetchData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String defaultValue = "Default Value";
        // A missing key returns "Default Value", which cannot be told apart from a stored string
        // with the same text.
        String storedValue = preferences.getString(key, defaultValue);
        if (storedValue == null) {
            return "No data found";
        }
        return storedValue;
    }

    /**
     * Keeps non-null items at least minLength long, upper-cased with the default locale;
     * ["ab","abc",null] with 3 gives ["ABC"].
     */
    public List<String> processList(List<String> inputList, int minLength) {
        List<String> resultList = new ArrayList<>();
        for (String item : inputList) {
            if (item != null && item.length() >= minLength) {
                resultList.add(item.toUpperCase());
            }
        }
        return resultList;
    }

    public Map<String, Integer> analyzeArray(int[] numbers) {
        Map<String, Integer> analysis = new HashMap<>();
        int sum = 0;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int number : numbers) {
            sum += number;
            if (number > max) {
                max = number;
            }
            if (number < min) {
                min = number;
            }
        }
        // The average uses integer division truncating toward zero: [1,2] gives 1 and [-1,-2]
        // gives -1. An empty array leaves Max at Integer.MIN_VALUE, Min at Integer.MAX_VALUE and
        // Average at 0.
        int average = 0;
        if (numbers.length > 0) {
            average = sum / numbers.length;
        }
        analysis.put("Sum", sum);
        analysis.put("Max", max);
        analysis.put("Min", min);
        analysis.put("Average", average);
        return analysis;
    }
}
