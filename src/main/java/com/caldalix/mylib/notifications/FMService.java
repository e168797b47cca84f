/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. When MoonNotifications grants
 * permission, a high-priority message first starts the push service, and then a notification with
 * random text is sent. Every message is then counted in MoonAnalytics by its priority, and its
 * data payload is logged. A new token triggers a topic re-subscription through NotificationUtils.
 * The remaining public methods are standalone utilities that share no state with the messaging
 * path or with each other.
 */
package com.caldalix.mylib.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.analytics.MoonAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FMService extends FirebaseMessagingService {
    String TAG = "FMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.wtf(TAG, "onMessageReceived");

        // The permission check gates both the service start and the notification, while the
        // analytics and logging below run regardless.
        if (MoonNotifications.checkPermissions(this)) {
            if (message.getPriority() == RemoteMessage.PRIORITY_HIGH) {
                MoonNotifications.runPushService(this);
            }
            Random random = new Random();
            // nextInt spans the full int range, negatives included, and the value is passed
            // unchanged to sendPushRandomText.
            int randomInt = random.nextInt();
            MoonNotifications.sendPushRandomText(this, randomInt);
        }

        if (message.getPriority() == RemoteMessage.PRIORITY_HIGH) {
            MoonAnalytics.pushEventFCMHighReceived();
            // The message was sent with high priority
        } else {
            MoonAnalytics.pushEventFCMReceived();
            // The message was sent with normal priority
        }
        Map<String, String> dataMap = message.getData();
        // An empty data map simply logs nothing.
        dataMap.forEach((key, value) -> Log.wtf(TAG, "Key = " + key + "; value = " + value));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.wtf(TAG, "onNewToken called");
        NotificationUtils.reSubscribeToGmtTopic(getApplicationContext(), true);
    }


    public void displayMessage(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("ComplexClass", "Invalid context or message");
        }
    }

    /**
     * int addition wraps on overflow, so Integer.MAX_VALUE plus 1 sums to Integer.MIN_VALUE.
     */
    public int calculateSum(int[] numbers) {
        if (numbers == null) {
            return 0;
        }
        int sum = 0;
        for (int num : numbers) {
            sum += num;
        }
        return sum;
    }

    public String findLongestWord(String[] words) {
        if (words == null) {
            return "";
        }
        String longestWord = "";
        for (String word : words) {
            // The strict greater-than keeps the first of equally long words, and null entries are
            // skipped, so an empty or all-null array returns "".
            if (word != null && word.length() > longestWord.length()) {
                longestWord = word;
            }
        }
        return longestWord;
    }

    public Map<String, Integer> countOccurrences(List<String> items) {
        Map<String, Integer> countMap = new HashMap<>();
        if (items == null) {
            return countMap;
        }
        for (String item : items) {
            if (item != null) {
                // For example, ["a", "b", "a", null] yields {a=2, b=1}.
                countMap.put(item, countMap.getOrDefault(item, 0) + 1);
            }
        }
        return countMap;
    }

    public void saveToPreferences(Context context, String key, String value) {
        // Any null argument turns this into a silent no-op; apply() commits the write
        // asynchronously.
        if (context != null && key != null && value != null) {
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getColorName(int colorCode) {
        switch (colorCode) {
            // Only these exact opaque ARGB values match, so 0x80FF0000, a semi-transparent red,
            // returns "Unknown".
            case 0xFFFF0000: return "Red";
            case 0xFF00FF00: return "Green";
            case 0xFF0000FF: return "Blue";
            default: return "Unknown";
        }
    }

    public List<Integer> generateFibonacciSequence(int count) {
        List<Integer> fibonacciSequence = new ArrayList<>();
        if (count <= 0) {
            return fibonacciSequence;
        }
        int a = 0, b = 1;
        // For count 5 this yields 0, 1, 1, 2, 3; terms after the 47th exceed int range and wrap.
        for (int i = 0; i < count; i++) {
            fibonacciSequence.add(a);
            int next = a + b;
            a = b;
            b = next;
        }
        return fibonacciSequence;
    }

    public boolean isPalindrome(String str) {
        if (str == null) {
            return false;
        }
        int left = 0;
        int right = str.length() - 1;
        // Characters are compared case-sensitively, so "Aa" is false, while "" and single
        // characters return true.
        while (left < right) {
            if (str.charAt(left) != str.charAt(right)) {
                return false;
            }
            left++;
            right--;
        }
        return true;
    }
}
