/*
 * Runs the deletion of the files picked on the previous screen, then shows how many files were
 * removed and how much space they took. onCreate registers an intent-sender result launcher and
 * gives it to BigFilesDeleter. onViewCreated then reads the serialized list from the arguments and
 * starts the deletion. deleteCompleted is the DeletingFiles callback and is also called from the
 * launcher result. It totals the list, swaps the progress bar for the done message and only then
 * allows back navigation. The class also has preference and arithmetic helpers that nothing in
 * this file calls.
 */
package com.caldalix.easyhelper.tools.bigfiles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.bigfiles.utils.BigFilesDeleter;
import com.caldalix.easyhelper.tools.bigfiles.utils.DeletedFilesData;
import com.caldalix.easyhelper.tools.bigfiles.utils.FileToDelete;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

public class BigFilesDeletingFragment extends EasyFragment implements BigFilesDeleter.DeletingFiles {

    /**
     * Starts empty and is replaced by the argument list. deleteCompleted reads it for the summary
     * and then clears it.
     */
    List<FileToDelete> filesToDeleteList = new ArrayList<>();
    BigFilesDeleter bigFilesDeleter;
    TextView headerTitle;
    ProgressBar progressBar;
    TextView doneTextView;
    View doneButton;
    View rootView;
    /**
     * Stays false until deleteCompleted runs, so backPressed does nothing while deletion is in
     * progress.
     */
    private boolean isBackEnabled = false;

    /**
     * For each non-null, non-empty string, stores its reverse under the string itself as the key
     * in "app_prefs". For example, "abc" is stored with the value "cba". All puts share one editor
     * and are written asynchronously by the single apply call.
     */
    public void processStrings(Context context, List<String> strings) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String string : strings) {
            if (string != null && !string.isEmpty()) {
                String modifiedString = new StringBuilder(string).reverse().toString();
                editor.putString(string, modifiedString);
            }
        }
        editor.apply();
    }

    /**
     * Adds only values strictly above the threshold. For example, {3, 5, 7} with threshold 5 gives
     * 7, because 5 itself is excluded. An empty array gives 0, and int overflow wraps silently.
     */
    public int calculateSum(int[] numbers, int threshold) {
        int sum = 0;
        for (int number : numbers) {
            if (number > threshold) {
                sum += number;
            }
        }
        return sum;
    }

    /**
     * Keeps only non-null positive values, then returns true on the first one equal to
     * "stored_value" from "app_prefs". A missing key reads as 0, which the filter has already
     * removed, so it never matches. For example, [null, -1, 2, 5] with a stored 5 returns true.
     */
    public boolean validateData(Context context, List<Integer> dataList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        List<Integer> validatedData = new ArrayList<>();

        for (Integer data : dataList) {
            if (data != null && data > 0) { // Adding validation condition
                validatedData.add(data);
            }
        }

        int sharedPrefValue = sharedPreferences.getInt("stored_value", 0);

        for (int data : validatedData) {
            if (data == sharedPrefValue) {
                Log.d("ComplexAndroidClass", "Matching value found: " + data);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires the launcher to be registered before the fragment is
        // started, which is why this happens in onCreate rather than when deletion begins.
        ActivityResultLauncher<IntentSenderRequest> deleteIntentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A non-OK result is only logged, so the screen stays in its progress
                        // state and back stays disabled.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Only on Android 10 does the deleter get asked to continue after the
                            // grant. A false return from it means there is nothing left, so the
                            // summary is shown. On other versions, one OK result finishes the
                            // whole batch.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                if (!bigFilesDeleter.proceedWithDeletionAfterPermission()) deleteCompleted();
                                Log.wtf("ASd","One Photo deleted");
                            } else {
                                Log.wtf("ASd","Photos deleted");
                                deleteCompleted();
                            }
                        } else {
                            Log.wtf("ASd","Photos not deleted");
                        }
                    }
                });
        // onCreate runs after the fragment is attached, so getContext is available here.
        bigFilesDeleter = new BigFilesDeleter(getContext(), deleteIntentLauncher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_bigfiles_deleting, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        rootView = root;
        headerTitle = root.findViewById(R.id.headerTitle);
        progressBar = root.findViewById(R.id.progressBar);
        doneTextView = root.findViewById(R.id.done_text);
        doneButton = root.findViewById(R.id.done_button);
        // The done button is hidden in the layout's initial state until deleteCompleted shows it.
        doneButton.setOnClickListener(v -> goAway(new FragmentRequest(MainMenuFragment.class)));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The cast is unchecked. The key matches the one BigFilesShowFragment writes. Deletion
            // starts only after every view deleteCompleted touches has been found. If the
            // arguments or the list are missing, nothing starts and the progress state remains.
            filesToDeleteList = (List<FileToDelete>) arguments.getSerializable("filesToDeleteList");
            if (filesToDeleteList != null) bigFilesDeleter.deletePhotos(filesToDeleteList);
        }
    }

    @Override
    public void backPressed() {
        if (isBackEnabled) goAway(new FragmentRequest(MainMenuFragment.class));
    }

    @Override
    public void deleteCompleted() {
        DeletedFilesData deletedFilesData = new DeletedFilesData();
        // Each item adds its size and one file to the totals. For example, two items give a count
        // of 2 and the sum of their two sizes.
        for (FileToDelete item :
                filesToDeleteList) {
            deletedFilesData.addDeletedFilesSize(item.getFileSize());
            deletedFilesData.increaseDeletedFiles();
        }
        // Cleared so that a repeated call reports zero files instead of counting the same items
        // again.
        filesToDeleteList.clear();
        headerTitle.setText(getText(R.string.big_files_done_title));
        progressBar.setVisibility(View.GONE);
        doneTextView.setVisibility(View.VISIBLE);
        // The format string receives the count first and then the size text that DeletedFilesData
        // builds.
        doneTextView.setText(String.format(getString(R.string.big_files_done_text), deletedFilesData.getDeletedFilesCount(), deletedFilesData.getDeletedFilesSizeString()));
        doneButton.setVisibility(View.VISIBLE);
        isBackEnabled = true;
    }
}
