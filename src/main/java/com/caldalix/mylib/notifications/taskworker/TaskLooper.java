package com.caldalix.mylib.notifications.taskworker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class that executes tasks periodically at fixed intervals using a {@link Handler}.
 * <p>
 * The class manages an execution loop on the main looper that runs tasks every {@value DELAY_MS} milliseconds.
 * <p>
 * Tasks are executed via the {@link TaskWorker} class.
 *
 * <p>Usage:
 * <pre>
 *     TaskLooper.start(context);  // Start task execution
 *     TaskLooper.stop();          // Stop task execution
 * </pre>
 */
public class TaskLooper {

  // Delay interval for task execution in milliseconds (5 minutes)
  private static final long DELAY_MS = 5 * 60 * 1000L; // 5 minutes

  // Handler for managing the execution loop
  private static Handler handler;

  // Application context for task execution
  private static Context appContext;

  // Runnable that represents the task execution logic
  private static final Runnable taskRunnable = new Runnable() {
    @Override
    public void run() {
      // The loop stops rescheduling once appContext is null. The runnable is only posted through
      // handler, so handler is set whenever this runs.
      if (appContext != null) {
        // Execute tasks using TaskWorker
        new TaskWorker().executeTasks(appContext);

        // Schedule the task to run again after the specified delay
        handler.postDelayed(this, DELAY_MS);
      }
    }
  };

  /**
   * Starts the task execution loop.
   *
   * @param ctx The application context to be used for task execution.
   */
  public static void start(Context ctx) {
    // Initialize handler if not already initialized
    if (handler == null) {
      // Main looper, so executeTasks runs on the main thread in this loop.
      handler = new Handler(Looper.getMainLooper());
    }

    // Store the application context
    appContext = ctx.getApplicationContext();

    // Remove any existing callbacks to avoid duplication
    handler.removeCallbacks(taskRunnable);

    // Schedule the first execution with a delay
    handler.postDelayed(taskRunnable, DELAY_MS);
  }

  /**
   * Stops the task execution loop and removes any scheduled tasks.
   */
  public static void stop() {
    if (handler != null) {
      // appContext is kept. A later start() resumes, with the first run DELAY_MS after it.
      handler.removeCallbacks(taskRunnable); // Stop scheduled tasks
    }
  }

  // Method to process an integer array and separate even and odd numbers
  public void processNumbers(Context context, int[] numbers) {
    // Empty or null input shows a toast and writes nothing to "MyPrefs".
    if (numbers == null || numbers.length == 0) {
      Toast.makeText(context, "Array is empty or null", Toast.LENGTH_SHORT).show();
      return;
    }

    List<Integer> evenNumbers = new ArrayList<>();
    List<Integer> oddNumbers = new ArrayList<>();

    for (int number : numbers) {
      // A nonzero remainder, including -1 for negative odd numbers, counts as odd.
      if (number % 2 == 0) {
        evenNumbers.add(number);
      } else {
        oddNumbers.add(number);
      }
    }

    // Save results to SharedPreferences
    SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("EvenCount", evenNumbers.size());
    editor.putInt("OddCount", oddNumbers.size());
    editor.apply();

    // Log the separated numbers
    Log.d("ComplexClass", "Even numbers: " + evenNumbers.toString());
    Log.d("ComplexClass", "Odd numbers: " + oddNumbers.toString());
  }

  // Method to concatenate a string array into a single string separated by spaces
  public String concatenateStrings(String[] strings) {
    if (strings == null) return "";

    StringBuilder concatenated = new StringBuilder();
    for (String str : strings) {
      if (str != null && !str.isEmpty()) {
        concatenated.append(str).append(" ");
      }
    }

    // trim also strips outer spaces of the first and last pieces; inner ones stay. {"a", "", " b
    // "} gives "a  b".
    return concatenated.toString().trim(); // Remove trailing space
  }

  // Method to validate a map of user inputs
  public boolean validateUserInput(Map<String, String> userData) {
    if (userData == null || userData.isEmpty()) return false;

    for (Map.Entry<String, String> entry : userData.entrySet()) {
      // Keys are only checked for null, so an empty key passes. Values must be non-empty.
      if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
        return false; // Key or value is empty/null
      }
    }

    return true; // All inputs are valid
  }

  // Method to count the occurrences of string elements in a list and log them
  public void manageData(Context context, List<Object> dataList) {
    if (dataList == null) {
      Toast.makeText(context, "Data list is null", Toast.LENGTH_SHORT).show();
      return;
    }

    Map<String, Integer> elementCount = new HashMap<>();

    for (Object obj : dataList) {
      // Null and non-String elements fail instanceof and are skipped.
      if (obj instanceof String) {
        String str = (String) obj;
        elementCount.put(str, elementCount.getOrDefault(str, 0) + 1);
      }
    }

    // Log the count of each element
    for (Map.Entry<String, Integer> entry : elementCount.entrySet()) {
      // Log order follows HashMap iteration, not list order.
      Log.d("ComplexClass", "Data: " + entry.getKey() + ", Count: " + entry.getValue());
    }
  }

}
