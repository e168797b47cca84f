/*
 * Deletes a batch of MediaStore items, choosing the mechanism by Android version. deletePhotos
 * loads the URIs into pendingUris and resets currentUriIndex. On Android 11 and later, one system
 * request asks the user to confirm the whole batch. On Android 10, items are deleted one at a
 * time, and the chain stops at the first item that needs user permission by launching the system
 * prompt. Older versions delete everything directly. After the prompt,
 * proceedWithDeletionAfterPermission retries the blocked item and continues the chain.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigFilesDeleter {


    public interface DeletingFiles{
        void deleteCompleted();
    }

    private final Context context;

    /**
     * Launcher that shows the system confirmation or permission dialog; its result goes to whoever
     * registered it.
     */
    private final ActivityResultLauncher<IntentSenderRequest> deleteLauncher;

    public BigFilesDeleter(Context context, ActivityResultLauncher<IntentSenderRequest> deleteLauncher){
        this.context = context;
        this.deleteLauncher = deleteLauncher;
    }


    /**
     * URIs of the current batch. Together with currentUriIndex, they form the resume point shared
     * by deleteNextPhoto and proceedWithDeletionAfterPermission.
     */
    private List<Uri> pendingUris = new ArrayList<>();
    /**
     * Advanced only after a successful delete, so after a permission prompt it still points at the
     * blocked item.
     */
    private int currentUriIndex = 0;
    public void deletePhotos(List<FileToDelete> filesToDelete) {

        ContentResolver contentResolver = context.getContentResolver();

        // Clearing both starts a fresh batch and discards any resume point left from an earlier
        // call.
        pendingUris.clear();
        currentUriIndex = 0;
        for(FileToDelete file:filesToDelete){
            pendingUris.add(file.getUri());
        }
        // R is API 30 and Q is API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteMultiplePhotos(contentResolver);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            deleteNextPhoto(contentResolver);
        } else {
            deleteAllPhotosDirectly(contentResolver);
        }
    }

    private void deleteMultiplePhotos(ContentResolver contentResolver){
        try {
            // Builds a system dialog listing every pending URI. Deletion happens only if the user
            // confirms, and the outcome arrives through the launcher result, not here.
            PendingIntent intent = MediaStore.createDeleteRequest(
                    contentResolver, pendingUris);
            IntentSenderRequest request = new IntentSenderRequest.Builder(intent.getIntentSender()).build();
            deleteLauncher.launch(request);
        } catch (SecurityException e) {
            // Only a RecoverableSecurityException carries an action the user can approve. Any
            // other SecurityException ends the method with nothing launched.
            if (e instanceof RecoverableSecurityException) {
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                IntentSenderRequest request = new IntentSenderRequest.Builder(recoverableSecurityException.getUserAction().getActionIntent().
                        getIntentSender()).build();
                deleteLauncher.launch(request);

            }
        }
    }
    private void deleteNextPhoto(ContentResolver contentResolver) {
        // Stops once the index reaches the batch size. For example, three URIs delete indices 0, 1
        // and 2, and the call at 3 does nothing.
        if (currentUriIndex < pendingUris.size()) {
            Uri uri = pendingUris.get(currentUriIndex);
            try {
                contentResolver.delete(uri, null, null);
                // Handle successful deletion
                currentUriIndex++;
                // Recurses with one stack frame per deleted item.
                deleteNextPhoto(contentResolver);
            } catch (SecurityException e) {
                // The index is not advanced, so the prompt concerns this item and the chain waits
                // for proceedWithDeletionAfterPermission.
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                    IntentSenderRequest request = new IntentSenderRequest.Builder(recoverableSecurityException.getUserAction().getActionIntent().
                            getIntentSender()).build();
                    deleteLauncher.launch(request);

                }
            }
        }
    }
    /**
     * Deletes with no prompts. A SecurityException here propagates out of deletePhotos and stops
     * the loop.
     */
    private void deleteAllPhotosDirectly(ContentResolver contentResolver){
        for (Uri uri : pendingUris) {
            contentResolver.delete(uri, null, null);
        }
    }
    /**
     * Returns true when the item at currentUriIndex was deleted, and false when nothing was
     * pending or the retry threw. True does not mean the batch finished: a later item may stop the
     * chain again and launch another prompt.
     */
    public boolean proceedWithDeletionAfterPermission() {
        ContentResolver contentResolver = context.getContentResolver();
        if (currentUriIndex < pendingUris.size()) {
            Uri uri = pendingUris.get(currentUriIndex);
            try {
                contentResolver.delete(uri, null, null);
                // Handle successful deletion
                currentUriIndex++;
                deleteNextPhoto(contentResolver);
                return true;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses the "AppPrefs" file, separate from the "MyPrefs" file used elsewhere in this package.
     */
    public void saveDataToPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "Default Value" for a missing key.
     */
    public String fetchDataFromPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "Default Value");
    }

    /**
     * The length bound is inclusive and order is kept. A null element throws.
     */
    public List<String> filterStringsByLength(List<String> strings, int minLength) {
        List<String> filteredList = new ArrayList<>();
        for (String str : strings) {
            if (str.length() >= minLength) {
                filteredList.add(str);
            }
        }
        return filteredList;
    }

    /**
     * Logs only entries whose value exceeds 10; for example, {a=11, b=10} logs just a. A null
     * value throws when unboxed.
     */
    public void logDataMap(Map<String, Integer> data) {
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            if (entry.getValue() > 10) {
                Log.d("DataMap", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
            }
        }
    }

    /**
     * Null or empty input shows the invalid toast and returns false. Whitespace such as " " counts
     * as valid.
     */
    public boolean validateAndToast(Context context, String input) {
        if (input == null || input.isEmpty()) {
            Toast.makeText(context, "Input is invalid", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(context, "Input is valid", Toast.LENGTH_SHORT).show();
        return true;
    }
}
