/*
 * Shows a rotating wait indicator while PhotoOrganizerService groups photos, writes each progress
 * broadcast's message into a text view, and hands a FragmentRequest for ShowGroupsFragment to
 * goAway when the completion broadcast arrives. initFragment registers both receivers and only
 * then starts the foreground service. onStop unregisters the receivers and clears their fields.
 * onStart either leaves at once when PhotoGroupStorage.exists returns true or registers the
 * receivers again. The class also carries small standalone helpers for toasts, sums, string
 * filtering and palindrome checks.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

public class PhotoOrganizeSplash extends EasyFragment {
    /**
     * Set in onViewCreated; the progress receiver writes into this view and initFragment animates
     * the other one.
     */
    TextView progressTextView;
    View myProgress;

    /**
     * A null field means the receiver is not registered. registerReceivers only registers a null
     * field, and onStop unregisters and clears both. So the calls from initFragment and onStart
     * never register the same receiver twice.
     */
    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver completeReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.f_organize_splash, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myProgress = view.findViewById(R.id.ic_wait);
        progressTextView = view.findViewById(R.id.tv_progress);
    }

    @Override
    public void initFragment() {
        super.initFragment();
        // Registration comes before the service starts, so the first progress broadcast already
        // has a listener.
        registerReceivers();
        startService();

        myProgress.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.rotating1)
        );
    }

    private void startService() {
        Intent intent = new Intent(requireContext(), PhotoOrganizerService.class);
        // startForegroundService obliges the service to call startForeground soon after starting,
        // which PhotoOrganizerService does in its onCreate.
        ContextCompat.startForegroundService(requireContext(), intent);
    }

    private void registerReceivers() {
        if (progressReceiver == null) {
            progressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.wtf("Splash", "Broadcast received: " + intent.getAction());
                    String msg = intent.getStringExtra(PhotoOrganizerService.EXTRA_MESSAGE);
                    // The message is the step text the service sends after that step has finished.
                    progressTextView.setText(msg);
                }
            };
            IntentFilter filterProgress = new IntentFilter(PhotoOrganizerService.ACTION_PROGRESS);

            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app; the service targets its
            // broadcasts with setPackage to match.
            ContextCompat.registerReceiver(requireContext(),
                    progressReceiver, filterProgress,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (completeReceiver == null) {
            completeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    goToResults();
                }
            };

            IntentFilter filterComplete = new IntentFilter(PhotoOrganizerService.ACTION_COMPLETE);
            ContextCompat.registerReceiver(requireContext(),
                    completeReceiver,
                    filterComplete,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When stored groups already exist the wait screen is skipped. Otherwise the receivers are
        // registered again, which matters after onStop cleared them while the service kept
        // running.
        if (PhotoGroupStorage.exists(requireContext())) {
            goAway(new FragmentRequest(ShowGroupsFragment.class));
        } else {
            registerReceivers();
        }
    }

    private void goToResults() {
        goAway(new FragmentRequest(ShowGroupsFragment.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each field is cleared after unregistering, so a later registerReceivers call creates and
        // registers a fresh receiver.
        if (progressReceiver != null) {
            requireContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        if (completeReceiver != null) {
            requireContext().unregisterReceiver(completeReceiver);
            completeReceiver = null;
        }
    }

    public void displayMessage(Context context, String message, int duration) {
        // Проверка, что контекст и сообщение не null и сообщение не пустое
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    // Метод вычисляет сумму положительных целых
    // чисел в массиве и возвращает результат.
    public int calculateSum(int[] array) {
        // Non-positive values are skipped: {3, -2, 0, 5} gives 8, and a null array gives 0. The
        // int total wraps around on overflow.
        int sum = 0;
        if (array != null) {
            for (int num : array) {
                if (num > 0) {
                    sum += num;
                }
            }
        }
        // Возвращает вычисленную сумму
        return sum;
    }

    // Метод фильтрует список строк, возвращая
    // только те, которые содержат заданное слово.
    public List<String> filterStrings(List<String> list,
                                      String keyword)
    {
        // Matching uses String.contains, so it is case-sensitive. A null list or keyword returns a
        // new empty list, never null.
        List<String> filteredList = new ArrayList<>();
        if (list != null && keyword != null) {
            for (String str : list) {
                if (str.contains(keyword)) {
                    filteredList.add(str);
                }
            }
        }
        return filteredList;
    }

    /**
     * Chars are compared exactly from both ends, so case and spaces count. "abba" is true and
     * "Abba" false; a single char is true, and null or empty is false.
     */
    public boolean isPalindrome(String text) {
        if (text == null || text.isEmpty()) return false;

        int left = 0, right = text.length() - 1;
        while (left < right) {
            if (text.charAt(left) != text.charAt(right)) return false;
            left++;
            right--;
        }
        return true;
    }

}
