package com.caldalix.mylib.notifications.taskworker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.notifications.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a task that can be executed at a specific time of the day.
 * <p>
 * The task has a name, start time (hour, minute, second), and an 'onGoing' flag
 * indicating if its notification is ongoing.
 */
public class PTask {

  /**
   * Also the SharedPreferences key for the last-run timestamp. Two tasks with the same name share
   * one schedule.
   */
  private final String name;
  private final int hourOfDay;
  private final int minutes;
  private final int seconds;
  private boolean onGoing;

  /**
   * Constructs a new PTask with the given parameters.
   *
   * @param name      The name of the task.
   * @param hourOfDay The hour of the day when the task should start.
   * @param minutes   The minute of the hour when the task should start.
   * @param seconds   The second of the minute when the task should start.
   * @param onGoing   A flag indicating if the task's notification is ongoing.
   */
  public PTask(String name, int hourOfDay, int minutes, int seconds, boolean onGoing) {
    // Values are not range-checked. TaskWorker passes them to a lenient Calendar, where minutes 75
    // rolls over into the next hour plus 15.
    this.name = name;
    this.hourOfDay = hourOfDay;
    this.minutes = minutes;
    this.seconds = seconds;
    this.onGoing = onGoing;
  }

  /**
   * Checks if the task is flagged as 'onGoing'.
   *
   * @return true if the task is 'onGoing', false otherwise.
   */
  public boolean isOnGoing() {
    return onGoing;
  }

  /**
   * Gets the name of the task.
   *
   * @return The name of the task.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the hour of the day when the task should start.
   *
   * @return The hour of the day (0-23).
   */
  public int getHourOfDay() {
    return hourOfDay;
  }

  /**
   * Gets the minute of the hour when the task should start.
   *
   * @return The minute of the hour (0-59).
   */
  public int getMinutes() {
    return minutes;
  }

  /**
   * Gets the second of the minute when the task should start.
   *
   * @return The second of the minute (0-59).
   */
  public int getSeconds() {
    return seconds;
  }

  /**
   * Saves the last execution timestamp of the task to SharedPreferences.
   *
   * @param ctx       The Context to access SharedPreferences.
   * @param timestamp The timestamp to save.
   */
  void saveLastTaskTimestamp(Context ctx, long timestamp) {
    if (ctx != null) {
      SharedPreferences prefs = NotificationUtils.getDefaultSharedPreferences(ctx);
      SharedPreferences.Editor editor = prefs.edit();
      // TaskWorker stores the scheduled time here, not the moment the push was sent.
      editor.putLong(name, timestamp);
      editor.apply();
    }
  }

  /**
   * Retrieves the last execution timestamp of the task from SharedPreferences.
   *
   * @param ctx The Context to access SharedPreferences.
   * @return The saved timestamp, or -1 if it is not found or context is null.
   */
  long getLastTaskTimestamp(Context ctx) {
    if (ctx != null) {
      SharedPreferences prefs = NotificationUtils.getDefaultSharedPreferences(ctx);
      // With -1, now minus last exceeds any wait, so a task that never ran is due at once.
      return prefs.getLong(name, -1);
    }
    return -1L;
  }

  // Method for displaying a message using Toast
  public void showToast(Context context, String message) {
    if (context != null && message != null && !message.isEmpty()) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  // Method for calculating the sum of integers in an array
  public int calculateSum(int[] numbers) {
    int sum = 0;
    if (numbers != null) {
      for (int num : numbers) {
        // A null array gives 0. The int sum wraps on overflow.
        sum += num;
      }
    }
    return sum;
  }

  // Method for checking if a color is dark (returns true if the color is dark)
  public boolean isColorDark(int color) {
    // Weighted channel mix scaled to 0..1. White gives 1.0 and black gives 0.0.
    double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    // Dark when luminance <= 0.5. Gray 127 (0.498) is dark; gray 128 (0.502) is not.
    return 1 - luminance >= 0.5;
  }

  // Method for filtering a list of strings based on a substring
  public List<String> filterStrings(List<String> data, String filter) {
    List<String> filtered = new ArrayList<>();
    if (data != null && filter != null) {
      for (String item : data) {
        // Elements must be non-null. The match is case-sensitive.
        if (item.contains(filter)) {
          filtered.add(item);
        }
      }
    }
    return filtered;
  }

  // Method for counting the occurrences of elements in a string array
  public Map<String, Integer> countOccurrences(String[] data) {
    Map<String, Integer> occurrences = new HashMap<>();
    if (data != null) {
      for (String item : data) {
        // Null elements are counted under the null key.
        occurrences.put(item, occurrences.getOrDefault(item, 0) + 1);
      }
    }
    return occurrences;
  }

  // Method for logging a debug message with a specified tag
  public void logMessage(String tag, String message) {
    if (tag != null && message != null) {
      Log.d(tag, message);
    }
  }

  // Method for retrieving a preference value from SharedPreferences
  public String getPreferenceValue(Context context, String key) {
    if (context != null && key != null) {
      // The same "AppPrefs" file as TaskWorker.saveData/loadData, but the fallback here is
      // lowercase "default".
      SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
      return prefs.getString(key, "default");
    }
    return "default";
  }

  // Method for updating a preference value in SharedPreferences
  public void updatePreferenceValue(Context context, String key, String value) {
    if (context != null && key != null && value != null) {
      SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      editor.apply();
    }
  }

}
