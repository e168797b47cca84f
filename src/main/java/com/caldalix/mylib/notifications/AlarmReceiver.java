/*
 * On each broadcast it receives, it calls MoonNotifications.runRepeatAlarm and then runs a fresh
 * TaskWorker's tasks. The remaining methods are independent helpers that do not touch either call.
 */
package com.caldalix.mylib.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.notifications.taskworker.TaskWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before the tasks, so an exception thrown by executeTasks cannot skip it.
        MoonNotifications.runRepeatAlarm(context);
        // A new TaskWorker is created for each broadcast and runs inside onReceive.
        new TaskWorker().executeTasks(context);
    }


    public void displayMessage(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("ComplexClass", "Invalid context or message");
        }
    }

    /**
     * A null array gives 0; the int sum wraps on overflow.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        if (numbers != null) {
            for (int number : numbers) {
                sum += number;
            }
        }
        return sum;
    }

    /**
     * Only the first len/2 characters are compared with their mirrors, so the middle character of
     * an odd-length string is never checked. For example, "abba" compares indices 0 and 1. An
     * empty string returns true, and the comparison is case-sensitive.
     */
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

    public Map<String, Integer> countOccurrences(List<String> items) {
        Map<String, Integer> counts = new HashMap<>();
        if (items != null) {
            for (String item : items) {
                // Null items are counted under a null key, which HashMap permits.
                if (counts.containsKey(item)) {
                    counts.put(item, counts.get(item) + 1);
                } else {
                    counts.put(item, 1);
                }
            }
        }
        return counts;
    }

    public void logArrayElements(String[] array) {
        if (array != null) {
            for (String element : array) {
                Log.d("ComplexClass", element);
            }
        } else {
            Log.e("ComplexClass", "Array is null");
        }
    }

    public List<Integer> filterEvenNumbers(List<Integer> numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        if (numbers != null) {
            for (Integer number : numbers) {
                // A null element throws when it is unboxed. Negative evens pass because, for
                // example, -4 % 2 is 0.
                if (number % 2 == 0) {
                    evenNumbers.add(number);
                }
            }
        }
        return evenNumbers;
    }

}
