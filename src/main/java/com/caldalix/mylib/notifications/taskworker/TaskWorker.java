package com.caldalix.mylib.notifications.taskworker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.mylib.notifications.MoonNotifications;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Manages the execution of a list of tasks, sending notifications at specific intervals
 * and tracking task completion status.
 */
public class TaskWorker {

  // List to hold the tasks
  private final List<PTask> taskList;

  private final String TAG;

  // Flag to check if tasks have already been sent
  private boolean alreadySent;

  /**
   * Constructor initializes the task list with default tasks.
   */
  public TaskWorker() {
    this.TAG = "TaskWorker";
    this.taskList = new ArrayList<>();
    // PWorker and TaskLooper build a new instance per run, so this starts false each run. Within
    // one run, only the first task whose time has come sends a push.
    this.alreadySent = false;
    // Add default tasks to the list
    taskList.add(new PTask("pushTask1", 10, 13, 10, false));
    // pushTask1 fires at 10:13:10 as a regular push. pushTask2 fires at 20:07:33 as an ongoing
    // one.
    taskList.add(new PTask("pushTask2", 20, 7, 33, true));
  }

  // Flag to prevent concurrent execution of tasks
  private static volatile boolean executingNow;

  /**
   * Executes the tasks in the task list, sending notifications if required
   * and updating task completion status.
   *
   * @param ctx The context used for accessing system services and shared preferences.
   */
  public void executeTasks(Context ctx) {
    // executingNow is static, so this skip spans all instances, including runs started by PWorker
    // and by TaskLooper.
    synchronized (TaskWorker.class) {
      if (executingNow) {
        Log.wtf(TAG, "Tasks executing now, skip");
        return; // Skip if already executing
      }
      executingNow = true;
    }

    // Iterate through each task in the list
    for (PTask task : taskList) {
      long now = System.currentTimeMillis();
      // 23, not 24, because the stored timestamp is the scheduled time. After 10:13:10 today, a
      // task is due again from 09:13:10 tomorrow, then waits for 10:13:10.
      int hoursToWait = 23;
      long hoursToWaitInMillis = hoursToWait * 60 * 60 * 1000L;

      // Check if the task is ready to be executed
      if (now - task.getLastTaskTimestamp(ctx) > hoursToWaitInMillis) {
        Log.wtf(TAG, task.getName() + " - ready to execute");

        // Set up the calendar to the task's execution time
        Calendar calendar = Calendar.getInstance();
        // Only the time of day is replaced; the date stays today. A slot already past today is not
        // moved to tomorrow.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            task.getHourOfDay(),
            task.getMinutes(),
            task.getSeconds());

        // Calculate time difference for logging
        long timeLeft = calendar.getTimeInMillis() - now;
        // Negative once today's slot has passed.
        Log.wtf(TAG, task.getName() + " - " + (int) (timeLeft / 1000L) + " seconds to execute");

        // Check if the current time is after the scheduled execution time
        if (calendar.getTimeInMillis() < now) {
          Log.wtf(TAG, task.getName() + " - time is come");

          // If the push notification has already been sent, save the last task timestamp
          if (alreadySent) {
            // Later due tasks in the same run are only marked done for the day, with no push. A
            // first run at 21:00 sends pushTask1 and just records pushTask2.
            task.saveLastTaskTimestamp(ctx, calendar.getTimeInMillis());
          } else {
            // Send the notification based on whether it's an ongoing task or not
            if (task.isOnGoing()) {
              // Send ongoing notification
              MoonNotifications.sendOngoingPushRandomText(
                  ctx,
                  new Random().nextInt());
            } else {
              // Send regular push notification
              MoonNotifications.sendPushRandomText(
                  ctx,
                  new Random().nextInt());
            }
          }
          // Update the last task timestamp
          task.saveLastTaskTimestamp(ctx, calendar.getTimeInMillis());
          // Mark notification as sent for this run
          alreadySent = true;
        } else {
          Log.wtf(TAG, task.getName() + " - time is NOT come");
        }
      } else {
        Log.wtf(TAG, task.getName() + " - NOT ready to execute");
      }
    }

    // Reset the executing flag to false after completion
    executingNow = false;
  }

  // Method for saving data to SharedPreferences
  public void saveData(Context context, String key, String value) {
    SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  // Method for retrieving data from SharedPreferences
  public String loadData(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    // "Default" here, but "default" in PTask.getPreferenceValue for the same "AppPrefs" file.
    return prefs.getString(key, "Default");
  }

  // Method for showing a Toast with a message
  public void displayToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  // Method to calculate the sum of an integer array
  public int calculateSum(int[] numbers) {
    int sum = 0;
    // A null array throws. The int sum wraps on overflow.
    for (int number : numbers) {
      sum += number;
    }
    return sum;
  }

  // Method to filter a list of strings and return those containing a specific substring
  public List<String> filterList(List<String> list, String substring) {
    List<String> filteredList = new ArrayList<>();
    for (String item : list) {
      // List and elements must be non-null. The match is case-sensitive.
      if (item.contains(substring)) {
        filteredList.add(item);
      }
    }
    return filteredList;
  }

  // Method to count the occurrence of each string in a list
  public Map<String, Integer> countOccurrences(List<String> list) {
    Map<String, Integer> countMap = new HashMap<>();
    for (String item : list) {
      // Null items are counted under the null key.
      if (countMap.containsKey(item)) {
        countMap.put(item, countMap.get(item) + 1);
      } else {
        countMap.put(item, 1);
      }
    }
    return countMap;
  }

}
