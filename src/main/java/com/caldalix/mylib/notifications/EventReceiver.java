/*
 * Turns system broadcasts into user notifications. Power, battery and package actions each build a
 * Push from string resources with a PushType, which is sent through MoonNotifications.sendPushText
 * under a random id. Screen-off and user-present are forwarded to ReturnReminder, and user-present
 * also calls NotificationUtils.showHelloIfReady. The helpers below the receiver are independent of
 * it.
 */
package com.caldalix.mylib.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.R;
import com.caldalix.mylib.notifications.returnreminder.ReturnReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EventReceiver extends BroadcastReceiver {
    String TAG = "EventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with no action is ignored before any string comparison.
        if (intent.getAction() == null) return;

        Log.wtf(TAG, intent.getAction() + " received, trying to send push!");

        // The checks are separate ifs, but each compares against a different action, so at most
        // one assigns push.
        Push push = null;
        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            push = new Push(context.getString(R.string.rec_powerdis_title), context.getString(R.string.rec_powerdis_text), context.getString(R.string.rec_powerdis_button), PushType.Optimize);
        }
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            push = new Push(context.getString(R.string.rec_powercon_title), context.getString(R.string.rec_powercon_text), context.getString(R.string.rec_powercon_button), PushType.Optimize);
        }
        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            push = new Push(context.getString(R.string.rec_battery_title), context.getString(R.string.rec_battery_text), context.getString(R.string.rec_battery_button), PushType.Optimize);
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Only package removal uses PushType.Clean; the other four actions build a
            // PushType.Optimize push.
            push = new Push(context.getString(R.string.rec_remove_title), context.getString(R.string.rec_remove_text), context.getString(R.string.rec_remove_button), PushType.Clean);
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            push = new Push(context.getString(R.string.rec_install_title), context.getString(R.string.rec_install_text), context.getString(R.string.rec_install_button), PushType.Optimize);
        }

        // Screen-off and user-present leave push null, so no push is sent for them.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            ReturnReminder.onScreenOff();
        }

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            ReturnReminder.onUserPresent();

            NotificationUtils.showHelloIfReady(context);
        }

        if (push != null) {
            // Each push gets a new random int id, which may be negative.
            MoonNotifications.sendPushText(context, new Random().nextInt(), push, false);
        }
    }

    public void displayMessage(Context context, String message) {
        // An invalid context or message is ignored silently, with no log.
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

    public boolean isPalindrome(String str) {
        if (str == null) return false;
        int len = str.length();
        for (int i = 0; i < len / 2; i++) {
            if (str.charAt(i) != str.charAt(len - i - 1)) {
                return false;
            }
        }
        return true;
    }

    public void logRandomNumbers(int count) {
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            // Each value is in 0 to 99; a count of zero or less logs nothing.
            int randomNumber = random.nextInt(100);
            Log.d("RandomNumber", String.valueOf(randomNumber));
        }
    }

    public List<String> filterStrings(List<String> items, String filter) {
        List<String> filteredList = new ArrayList<>();
        if (items != null && filter != null) {
            for (String item : items) {
                // A null item throws here; matching is case-sensitive.
                if (item.contains(filter)) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }


    public HashMap<String, Integer> countOccurrences(String[] items) {
        HashMap<String, Integer> countMap = new HashMap<>();
        if (items != null) {
            for (String item : items) {
                // Null items are counted under a null key.
                countMap.put(item, countMap.getOrDefault(item, 0) + 1);
            }
        }
        return countMap;
    }


    public double calculateAverage(List<Integer> numbers) {
        // Null or empty input returns 0. The int sum can wrap before the division; for example,
        // [1, 2] gives 1.5.
        if (numbers == null || numbers.isEmpty()) return 0;
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return (double) sum / numbers.size();
    }


    public String reverseString(String str) {
        if (str == null) return null;
        StringBuilder reversed = new StringBuilder();
        // UTF-16 chars are reversed one by one, e.g. "abc" becomes "cba"; a surrogate pair ends up
        // in swapped order.
        for (int i = str.length() - 1; i >= 0; i--) {
            reversed.append(str.charAt(i));
        }
        return reversed.toString();
    }

}
