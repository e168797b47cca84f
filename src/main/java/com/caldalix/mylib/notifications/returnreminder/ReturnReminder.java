package com.caldalix.mylib.notifications.returnreminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.R;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.notifications.MoonNotifications;
import com.caldalix.mylib.notifications.Push;
import com.caldalix.mylib.notifications.PushType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ReturnReminder class provides functionality for reminding users to return to the app
 * under certain conditions.
 */
public class ReturnReminder {

  private static final String TAG = "ReturnReminder"; // Log tag
  /**
   * A reminder is sent only while this is true. Turning the screen off during the delay blocks it
   * until the next unlock or resume.
   */
  private static boolean userActive = false; // Flag indicating if the user is active
  /**
   * Starts true, so no reminder can pass the check before the first onStop.
   */
  private static boolean appIsForeground = true; // Flag indicating if the app is in the foreground
  /**
   * Main-looper handler, so execute() runs on the main thread. Every scheduling path first clears
   * all its messages, so at most one check is pending.
   */
  private static final Handler myHandler = new Handler(Looper.getMainLooper()); // Handler for scheduling tasks
  /**
   * Used only as the delay between onStop and the reminder check: 2 * 60 * 1000 = 120000 ms.
   */
  private static final long remindDelayMillis = 2 * 60 * 1000L; // Delay before the reminder check in milliseconds
  /**
   * Compared with < in isReadyToRemind, so at most 2 reminders go out per reset day.
   */
  private static final int remindCountLimit = 2; // Maximum number of reminders per day

  private static final String PREF_NAME = "return_reminder_prefs"; // SharedPreferences name
  private static final String KEY_REMIND_COUNT = "remind_count"; // Key for reminder count
  /**
   * Holds a yyyyddd value. Only init() compares it, so the count resets on the first resume of a
   * new day, not at midnight.
   */
  private static final String KEY_LAST_RESET = "last_reset_day"; // Key for last reset day

  /**
   * Called when the app resumes. Initializes necessary states.
   *
   * @param ctx The application context.
   */
  public static void onResume(Context ctx) {
    // Cancels a check queued by onStop, so coming back within two minutes sends nothing.
    myHandler.removeCallbacksAndMessages(null); // Clear any pending handler messages
    init(ctx); // Initialize states
    appIsForeground = true; // Set app as in the foreground
  }

  /**
   * Called when the app stops. Schedules the reminder logic.
   *
   * @param ctx The application context.
   */
  public static void onStop(Context ctx) {
    appIsForeground = false; // Set app as not in the foreground
    runHandler(ctx); // Run the handler for scheduled actions
  }

  /**
   * Called when the screen turns off. Marks user as inactive.
   */
  public static void onScreenOff() {
    userActive = false; // Set user as inactive
  }

  /**
   * Called when the user returns. Marks user as active.
   */
  public static void onUserPresent() {
    userActive = true; // Set user as active
  }

  /**
   * Initializes necessary states and resets reminder count daily.
   *
   * @param ctx The application context.
   */
  private static void init(Context ctx) {
    // Set true on every resume, whatever the screen state was.
    userActive = true; // Mark user as active
    // Check if it's a new day to reset the reminder count
    int today = getTodayAsInt();
    // -1 never equals a yyyyddd value, so the first launch always resets the count and stores the
    // day.
    int lastResetDay = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_LAST_RESET, -1);
    if (today != lastResetDay) {
      resetRemindCount(ctx); // Reset reminder count
      Log.wtf(TAG, "Daily reminder count reset");
    }
  }

  /**
   * Scheduled task execution.
   *
   * @param ctx The application context.
   */
  private static void runHandler(Context ctx) {
    // Each onStop restarts the full wait and drops any earlier pending check.
    myHandler.removeCallbacksAndMessages(null); // Clear any pending handler messages
    // Schedule a delayed task
    myHandler.postDelayed(() -> execute(ctx), remindDelayMillis);
  }

  /**
   * Executes the reminder logic based on certain conditions.
   *
   * @param ctx The application context.
   */
  private static void execute(Context ctx) {
    Log.wtf(TAG, "execute()");
    // Check if the app is ready to remind the user
    boolean readyToRemind = isReadyToRemind(ctx);
    if (readyToRemind) {
      Log.wtf(TAG, "Ready to remind");
      // Create a push notification and send it
      Push push = new Push(
          ctx.getString(R.string.reminder_title),
          ctx.getString(R.string.reminder_text),
          ctx.getString(R.string.reminder_button),
          PushType.Reminder
      );
      // A fresh random id per reminder. Ids are not checked for reuse.
      MoonNotifications.sendPushText(ctx, new Random().nextInt(), push, false);
      // Counted only after a push is sent.
      incrementRemindCount(ctx); // Increment reminder count
    } else {
      Log.wtf(TAG, "Not ready to remind");
    }
  }

  /**
   * Checks if the app is ready to remind the user.
   *
   * @param ctx The application context.
   * @return True if the app is ready to remind, false otherwise.
   */
  private static boolean isReadyToRemind(Context ctx) {
    int remindCountNow = getRemindCount(ctx); // Get current reminder count
    Log.wtf(TAG, "userActive = " + userActive);
    Log.wtf(TAG, "remindCountNow (today) = " + remindCountNow);
    // The flags are checked first, so the install-referrer lookup runs only when the other
    // conditions already hold.
    return
        userActive // User is active
            && !appIsForeground // App is not in the foreground
            && (remindCountNow < remindCountLimit) // Reminder count is below limit
            && MoonInstallReferrer.isFlowHard(ctx); // Installation flow is hard
  }

  /**
   * Gets the current reminder count.
   *
   * @param ctx The application context.
   * @return The current reminder count.
   */
  private static int getRemindCount(Context ctx) {
    return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_REMIND_COUNT, 0);
  }

  /**
   * Increments the reminder count.
   *
   * @param ctx The application context.
   */
  private static void incrementRemindCount(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    int current = prefs.getInt(KEY_REMIND_COUNT, 0);
    prefs.edit().putInt(KEY_REMIND_COUNT, current + 1).apply(); // Increment and save
  }

  /**
   * Resets the reminder count to zero.
   *
   * @param ctx The application context.
   */
  private static void resetRemindCount(Context ctx) {
    // Count and day go into one edit, so they are written together.
    ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        .edit()
        .putInt(KEY_REMIND_COUNT, 0) // Reset count
        .putInt(KEY_LAST_RESET, getTodayAsInt()) // Update last reset day
        .apply();
  }

  /**
   * Gets today's date as an integer in format yyyyddd.
   *
   * @return Today's date as an integer.
   */
  private static int getTodayAsInt() {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
    // Day of year is 1..366, so three digits keep each day distinct. Day 45 of year Y gives Y *
    // 1000 + 45.
    return year * 1000 + dayOfYear; // Return as yyyyddd
  }

  /**
   * Saves a string value to app's shared preferences under a specified key.
   *
   * @param context The current context, typically an Activity.
   * @param key The key under which the data will be saved.
   * @param value The string value to save.
   */
  public void saveData(Context context, String key, String value) {
    // Retrieve the shared preferences for saving app data
    SharedPreferences sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    // "MyAppPrefs" is a separate file from PREF_NAME, so these keys never touch the reminder
    // counters.
    SharedPreferences.Editor editor = sharedPref.edit();

    // Save the provided value under the specified key
    editor.putString(key, value);
    editor.apply(); // Apply changes to persist data
  }

  /**
   * Retrieves a string value from the shared preferences using a specified key.
   *
   * @param context The current context, typically an Activity.
   * @param key The key under which the data was saved.
   * @return The stored string value or "Default" if no value is found.
   */
  public String retrieveData(Context context, String key) {
    // Retrieve the shared preferences
    SharedPreferences sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

    // Fetch the value for the provided key or return "Default" if not found
    return sharedPref.getString(key, "Default");
  }

  /**
   * Displays a toast message with the provided message string.
   *
   * @param context The current context, typically an Activity.
   * @param message The message string to display as a Toast.
   */
  public void displayMessage(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Calculates the sum of positive integers in a given array.
   *
   * @param numbers The array of integers to process.
   * @return The sum of all positive integers in the array.
   */
  public int calculateSum(int[] numbers) {
    int sum = 0; // Initialize sum
    // Zero and negative values are skipped. The int sum wraps on overflow.
    for (int number : numbers) {
      // Add numbers greater than 0 to the sum
      if (number > 0) {
        sum += number;
      }
    }
    return sum;
  }

  /**
   * Filters and returns a list of strings that start with a specified prefix.
   *
   * @param inputStrings The array of input strings.
   * @param prefix The prefix to filter strings with.
   * @return A list of strings that start with the specified prefix.
   */
  public List<String> filterStrings(String[] inputStrings, String prefix) {
    List<String> filteredStrings = new ArrayList<>();
    // Elements and the prefix must be non-null. The match is case-sensitive and keeps input order.
    for (String str : inputStrings) {
      // Add strings to the result if they start with the given prefix
      if (str.startsWith(prefix)) {
        filteredStrings.add(str);
      }
    }
    return filteredStrings;
  }

  /**
   * Counts the occurrences of each string in a given array.
   *
   * @param inputStrings The array of strings to process.
   * @return A map containing the count of each string.
   */
  public Map<String, Integer> countOccurrences(String[] inputStrings) {
    Map<String, Integer> countMap = new HashMap<>();
    // A null element is counted under the null key.
    for (String str : inputStrings) {
      if (countMap.containsKey(str)) {
        // Increment the count for the string if it already exists in the map
        countMap.put(str, countMap.get(str) + 1);
      } else {
        // Add the string to the map with a count of 1
        countMap.put(str, 1);
      }
    }
    return countMap;
  }

  /**
   * Checks if the device is compatible.
   * (Currently always returns true)
   *
   * @return Always true.
   */
  public boolean isDeviceCompatible() {
    return true;
  }
}
