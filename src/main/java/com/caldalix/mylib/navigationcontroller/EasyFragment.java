/*
 * Provides a base fragment that registers a back-press callback on its first resume and sends
 * navigation requests to the hosting EasyActivity. goAway decides whether to go through
 * BarrelAds.showInterIfReadyOrGo or straight to goNextFragment. goNextFragment passes the request
 * to setFragment only while the fragment is resumed; otherwise it parks the request in
 * savedFragmentRequest, and the next onResume replays it. onDestroyView clears isInitialized so
 * that a recreated view registers its back callback again. The numeric, preference and validation
 * helpers at the end share no state with navigation.
 */
package com.caldalix.mylib.navigationcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldalix.mylib.EasyActivity;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.barrelads.BarrelAdsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class EasyFragment extends Fragment {
    /**
     * getClass() resolves to the runtime subclass, so each subclass logs under its own simple
     * name.
     */
    final String TAG = getClass().getSimpleName();

    private boolean isInitialized = false;
    private FragmentRequest savedFragmentRequest;


    @Override
    public void onResume() {
        super.onResume();
        Log.wtf(TAG, "onResume fragment");
        // The isAdded check matters because initFragment calls requireActivity and
        // getViewLifecycleOwner, which throw when the fragment is detached or has no view.
        if (!isInitialized && isAdded()) {
            initFragment();
        }
        // This runs on every resume, so a request parked while the fragment was paused or stopped
        // is retried here.
        goToSavedFragmentRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.wtf(TAG, "onStop fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.wtf(TAG, "onPause fragment");
    }

    /**
     * The callback is bound to the view lifecycle owner, so it is removed with the view.
     * isInitialized keeps onResume from registering it twice for the same view, but a direct extra
     * call would add a second callback.
     */
    public void initFragment() {
        isInitialized = true;

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        });
    }

    /**
     * The callback is created enabled, so back presses are consumed and go here; with this empty
     * default nothing happens unless a subclass overrides it.
     */
    public void backPressed() {

    }


    /**
     * The saved request is one-shot and is cleared once it has been handed to goNextFragment.
     */
    private void goToSavedFragmentRequest() {
        if (savedFragmentRequest != null) {
            goNextFragment(savedFragmentRequest);
            savedFragmentRequest = null;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag makes the next onResume after a new view is created register a fresh
        // back callback.
        isInitialized = false;
    }

    public void goAway(FragmentRequest fragmentRequest) {
        if (fragmentRequest.isShowInter()) {

            // Returning here drops the request entirely; no navigation happens.
            if (getActivity() == null) {
                myLog("Error, currentActivity is null");
                return;
            }

            BarrelAds barrelAds = getBarrelAds();
            if (barrelAds != null) {
                // Navigation only continues from inside the callback passed to BarrelAds.
                barrelAds.showInterIfReadyOrGo(getActivity(), () -> goNextFragment(fragmentRequest));
            } else {
                myLog("Error, barrelAds == null, can't show inter");
                // Without BarrelAds the request still navigates, so a host that is not a
                // BarrelAdsActivity is not blocked.
                goNextFragment(fragmentRequest);
            }
        } else {
            goNextFragment(fragmentRequest);
        }
    }

    @Nullable
    public BarrelAds getBarrelAds() {
        if (!isAdded()) {
            return null;
        }

        FragmentActivity activity = getActivity();
        // Only a BarrelAdsActivity host can supply BarrelAds; any other host, or a detached
        // fragment, yields null.
        if (activity instanceof BarrelAdsActivity) {
            return ((BarrelAdsActivity) activity).getBarrelAds();
        } else {
            return null;
        }
    }


    /**
     * A detached fragment drops the request silently. A fragment that is added but not resumed
     * keeps only the latest request, overwriting any earlier one. The host must be an EasyActivity
     * or the cast throws.
     */
    private void goNextFragment(FragmentRequest fragmentRequest) {
        if (isAdded()) {
            if (isResumed()) {
                ((EasyActivity) requireActivity()).setFragment(fragmentRequest);
            } else {
                savedFragmentRequest = fragmentRequest;
            }
        }
    }


    public void myLog(String text) {
        Log.wtf(TAG, text);
    }


    /**
     * For example, [2, 3, 2] shows the toast once and logs 2 with frequency 2 and 3 with frequency
     * 1, in HashMap order. A negative even number such as -4 also counts as even, because -4 % 2
     * is 0.
     */
    public void processNumbers(Context context, int[] numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        Map<Integer, Integer> numberFrequency = new HashMap<>();

        for (int num : numbers) {
            if (num % 2 == 0) {
                evenNumbers.add(num);
            }
            numberFrequency.put(num, numberFrequency.getOrDefault(num, 0) + 1);
        }

        if (!evenNumbers.isEmpty()) {
            Toast.makeText(context, "Found even numbers!", Toast.LENGTH_SHORT).show();
        }

        for (Map.Entry<Integer, Integer> entry : numberFrequency.entrySet()) {
            Log.d("ComplexClass", "Number: " + entry.getKey() + ", Frequency: " + entry.getValue());
        }
    }

    public String fetchData(String key, SharedPreferences sharedPreferences) {
        String value = sharedPreferences.getString(key, "default");

        // A value actually stored as "default" also triggers this warning, because it cannot be
        // told apart from an absent key.
        if (value.equals("default")) {
            Log.w("ComplexClass", "Using default value for key: " + key);
        }

        return value;
    }

    /**
     * The array is changed in place. For example, [30, 60] with multiplier 2 becomes [60, 100],
     * since 120 is capped. There is no lower bound, and a product that overflows int wraps before
     * the cap check runs.
     */
    public void modifyData(int[] dataArray, int multiplier) {
        for (int i = 0; i < dataArray.length; i++) {
            dataArray[i] *= multiplier;
            if (dataArray[i] > 100) {
                dataArray[i] = 100; // Cap the value at 100 if it exceeds
            }
        }
    }

    /**
     * For example, "abc1" with a range of 1 to 10 passes, and "a b" fails on the space.
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    public boolean validateInput(String input, int minLength, int maxLength) {
        if (input == null || input.isEmpty()) {
            return false;
        }

        if (input.length() < minLength || input.length() > maxLength) {
            return false;
        }

        for (char c : input.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }

        return true;
    }


}
