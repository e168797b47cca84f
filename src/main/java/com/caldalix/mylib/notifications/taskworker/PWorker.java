package com.caldalix.mylib.notifications.taskworker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.caldalix.mylib.notifications.MoonNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Represents a worker task that performs specific operations in the background.
 * This class extends {@link Worker} to work within the WorkManager framework.
 *
 * <p>Key responsibilities:
 * <ul>
 *     <li>Initialize and execute specific tasks.</li>
 *     <li>Interact with notifications for updates.</li>
 * </ul>
 */
public class PWorker extends Worker {

  /**
   * Constructor for the Worker class.
   *
   * @param context The application context.
   * @param params  The worker parameters.
   */
  public PWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  /**
   * The main method executed by WorkManager.
   * This method executes all defined tasks and returns the result.
   *
   * @return The result of the task execution.
   */
  @Override
  public ListenableWorker.Result doWork() {
    // Log that the worker's doWork method has been invoked
    Log.wtf("PWorker", "Worker doWork() called");

    // Update the service notification in the application context
    MoonNotifications.updateServiceNotification(getApplicationContext());

    // Execute tasks using TaskWorker
    new TaskWorker().executeTasks(getApplicationContext());

    // Schedule further work via MoonNotifications
    MoonNotifications.runWork(getApplicationContext());

    // Return success to indicate the task completed successfully
    return ListenableWorker.Result.success();
  }

  // Method to process an array of numbers and separate them into even and odd
  public void processNumbers(Context context, int[] numbers) {
    List<Integer> evenNumbers = new ArrayList<>();
    List<Integer> oddNumbers = new ArrayList<>();

    // A null array throws. Java % keeps the sign, so -3 % 2 is -1 and negative odd numbers still
    // go to the odd list.
    for (int number : numbers) {
      if (number % 2 == 0) {
        evenNumbers.add(number);
      } else {
        oddNumbers.add(number);
      }
    }

    // Display a toast telling whether even numbers were found
    if (!evenNumbers.isEmpty()) {
      // Only the even list decides which toast is shown.
      Toast.makeText(context, "Even numbers processed", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(context, "No even numbers found", Toast.LENGTH_SHORT).show();
    }

    // Log the separated numbers
    Log.d("CreativeAndroidClass", "Even Numbers: " + evenNumbers.toString());
    Log.d("CreativeAndroidClass", "Odd Numbers: " + oddNumbers.toString());
  }

  // Method to generate a random string of a given length
  public String generateRandomString(int length) {
    // 62 characters. A length of 0 or less returns an empty string.
    String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder result = new StringBuilder();
    Random random = new Random();

    for (int i = 0; i < length; i++) {
      // The nextInt bound is exclusive, so the index stays within 0..61.
      int index = random.nextInt(characters.length());
      result.append(characters.charAt(index));
    }

    return result.toString();
  }

  // Method to count occurrences of each element in an array
  public HashMap<String, Integer> countOccurrences(String[] items) {
    HashMap<String, Integer> occurrences = new HashMap<>();

    // A null array throws. Null elements are counted under the null key.
    for (String item : items) {
      if (occurrences.containsKey(item)) {
        occurrences.put(item, occurrences.get(item) + 1);
      } else {
        occurrences.put(item, 1);
      }
    }

    return occurrences;
  }

  // Method to simulate a network request and show a response in a Toast
  public void simulateNetworkRequest(Context context, String urlString) {
    // Checked before the thread starts, so this toast is shown on the caller's thread.
    if (urlString == null || urlString.isEmpty()) {
      Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
      return;
    }

    // No network I/O happens: a new thread sleeps two seconds and only logs the URL. The thread
    // holds the context until it ends.
    new Thread(() -> {
      try {
        // Simulate a delay for the network request
        Thread.sleep(2000); // 2 seconds delay

        // Case-sensitive, so "HTTPS..." takes the plain branch.
        if (urlString.startsWith("https")) {
          Log.d("CreativeAndroidClass", "Secure connection established to " + urlString);
        } else {
          Log.d("CreativeAndroidClass", "Connection established to " + urlString);
        }

        // Toasts must be shown on the main thread
        new Handler(Looper.getMainLooper()).post(
            () -> Toast.makeText(context, "Request completed", Toast.LENGTH_SHORT).show());

      } catch (InterruptedException e) {
        // After an interrupt, the completion toast is not shown.
        Log.e("CreativeAndroidClass", "Network request interrupted", e);
      }
    }).start();
  }

}
