/*
 * Runs as a foreground service. Each start sets the static serviceRunning flag, promotes the
 * service with a notification from MoonNotifications, and schedules a loop on the main-thread
 * handler. Every five minutes the loop refreshes that notification and runs a new TaskWorker.
 * onDestroy clears the flag and removes every pending callback. START_STICKY asks the system to
 * recreate the service after it is killed. The remaining helpers cover toasts, preferences in
 * "AppPrefs" and small calculations.
 */
package com.caldalix.mylib.notifications;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ServiceCompat;

import com.caldalix.mylib.notifications.taskworker.TaskWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EventService extends Service {

    public EventService() {
    }

    /**
     * This is a process-wide static flag, not persisted. It is false after onCreate and onDestroy
     * and true once onStartCommand runs.
     */
    public static boolean serviceRunning;
    String TAG = "EventService";
    /**
     * Bound to the main looper, so the repeating notification refresh and task runs happen on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Log.wtf(TAG, "onCreate called!");
        serviceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.wtf(TAG, "onStartCommand");
        serviceRunning = true;

        // If startForeground fails, the message is only logged; the loop is still scheduled and
        // START_STICKY is still returned.
        try {
            Notification notification = MoonNotifications.getNotificationForService(this);
            ServiceCompat.startForeground(this, MoonNotificationsConfig.SERVICE_NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } catch (Exception e) {
            Log.wtf(TAG, e.getMessage());
        }

        // Each onStartCommand posts its own chain, so repeated starts run several loops side by
        // side. onDestroy removes them all.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MoonNotifications.updateServiceNotification(getApplicationContext());
                // Repeat this the same runnable code block again after 5 minutes
                new TaskWorker().executeTasks(getApplicationContext());
                // Reposting this same runnable keeps the chain going at 5 * 60 * 1000 = 300000 ms.
                // The first run is also delayed by 300000 ms.
                handler.postDelayed(this, 5 * 60 * 1000);
            }
        }, 5 * 60 * 1000);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any attempt to bind to the service ends in this exception; only started use is
        // supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.wtf(TAG, "onUnbind called");

        // All clients have unbound with unbindService()
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        Log.wtf(TAG, "onDestroy called");
        serviceRunning = false;
        // A null token removes every pending runnable on this handler, which stops all loop
        // chains.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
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

    public String generateRandomString(int length) {
        // Zero or a negative length returns "". Otherwise each character is drawn from the 62
        // letters and digits, e.g. length 3 gives three such characters.
        if (length <= 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            stringBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }

        return stringBuilder.toString();
    }

    public void saveToPreferences(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            // The write is skipped silently if any argument is null; it uses the same "AppPrefs"
            // file as NavigationControllerConfig.
            SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getFromPreferences(Context context, String key) {
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, "default");
        }
        // Null arguments and missing keys both produce "default".
        return "default";
    }

    public int findMaxValue(List<Integer> numbers) {
        // Null or empty input returns Integer.MIN_VALUE, the same result as a list holding only
        // that value. The first element is compared with itself once, which has no effect.
        int max = Integer.MIN_VALUE;
        if (numbers != null && !numbers.isEmpty()) {
            max = numbers.get(0);
            for (int number : numbers) {
                if (number > max) {
                    max = number;
                }
            }
        }
        return max;
    }


    public boolean isColorDark(int color) {
        // Uses the 0.299/0.587/0.114 luma weights. White gives darkness 0 and returns false, black
        // gives 1 and returns true, and pure red gives 1 - 0.299 = 0.701 and returns true.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }


    public HashMap<String, Integer> countOccurrences(String[] array) {
        HashMap<String, Integer> countMap = new HashMap<>();
        if (array != null) {
            for (String item : array) {
                // Unlike the counting helpers in EventReceiver and AlarmReceiver, null entries are
                // skipped here rather than counted under a null key.
                if (item != null) {
                    countMap.put(item, countMap.getOrDefault(item, 0) + 1);
                }
            }
        }
        return countMap;
    }


}
