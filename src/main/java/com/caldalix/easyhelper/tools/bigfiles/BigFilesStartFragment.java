/*
 * The entry screen of the big-files tool. It shows either a permission section or a start section,
 * depending on whether MediaAccessRequester reports media permissions as granted. The check runs
 * in onResume rather than in the empty permission-result callback, so the screen updates whenever
 * it returns to the foreground. The start button opens BigFilesShowFragment, and back returns to
 * the main menu. The class also has preference and utility helpers that nothing in this file
 * calls.
 */
package com.caldalix.easyhelper.tools.bigfiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.main.MediaAccessRequester;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigFilesStartFragment extends EasyFragment {

    MediaAccessRequester mediaAccessRequester;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_bigfiles_start, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        rootView = root;
        root.findViewById(R.id.back).setOnClickListener(v -> backPressed());

        // The result callback is empty. The permission outcome is picked up by the check in
        // onResume instead.
        ActivityResultLauncher<String[]> activityResultLauncherPermissions = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) { }
                });
        // The requester gets the launcher, and the grant button asks it to request media access.
        mediaAccessRequester = new MediaAccessRequester(activityResultLauncherPermissions);
        rootView.findViewById(R.id.grantPermissions).setOnClickListener(v -> mediaAccessRequester.requestMediaAccess());
        rootView.findViewById(R.id.start).setOnClickListener(v -> goAway(new FragmentRequest(BigFilesShowFragment.class)));

    }

    @Override
    public void onResume() {
        super.onResume();
        if (MediaAccessRequester.checkIfPermissionsGranted(getContext())) {
            rootView.findViewById(R.id.linearPermisssions).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearStart).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.linearPermisssions).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linearStart).setVisibility(View.GONE);
        }
    }

    @Override
    public void backPressed() {
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    /**
     * Writes to "MyAppPreferences", the same file retrieveData reads, using an asynchronous apply.
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the literal "default" when the key has never been stored.
     */
    public String retrieveData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "default");
    }

    /**
     * Totals every element. An empty array gives 0, and overflow wraps.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return sum;
    }

    /**
     * Trial division up to the square root. For example, 15 is rejected at i=3, and 2 skips the
     * loop and returns true.
     */
    public boolean isPrime(int number) {
        if (number <= 1) {
            return false;
        }
        for (int i = 2; i <= Math.sqrt(number); i++) {
            if (number % i == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the original order. Elements must be non-null.
     */
    public List<String> filterStringsByLength(List<String> strings, int minLength) {
        List<String> filteredList = new ArrayList<>();
        for (String str : strings) {
            if (str.length() >= minLength) {
                filteredList.add(str);
            }
        }
        return filteredList;
    }

    /**
     * A strict comparison keeps the first of equally long strings, so {"ab", "cd", "e"} gives
     * "ab". An empty array returns an empty string.
     */
    public String findLongestString(String[] strings) {
        String longest = "";
        for (String str : strings) {
            if (str.length() > longest.length()) {
                longest = str;
            }
        }
        return longest;
    }

    /**
     * Logs only when both tag and message are non-null and non-empty. Otherwise the call does
     * nothing.
     */
    public void logDebugMessage(String tag, String message) {
        if (tag != null && message != null && !tag.isEmpty() && !message.isEmpty()) {
            Log.d(tag, message);
        }
    }
}
