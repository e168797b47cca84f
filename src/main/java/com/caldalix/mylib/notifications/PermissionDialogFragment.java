/*
 * Builds an alert dialog that shows the app's icon and name with a text asking for notification
 * permission. Its grant button opens the system notification settings for a given package. The
 * three values travel in the fragment's arguments, so a fragment rebuilt with the empty
 * constructor still reads them in onCreateDialog. The other methods are standalone helpers: a
 * "MyAppPrefs" store and small array and string checks.
 */
package com.caldalix.mylib.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.caldalix.mylib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments each time onCreateDialog runs, not by the constructors.
     */
    private int iconResourceId;
    private int appNameResourceId;
    private String packageName;

    /**
     * Used by the fragment manager to rebuild the dialog, for example after rotation; the values
     * come back from the arguments.
     */
    public PermissionDialogFragment() {
    }

    /**
     * The bundle keys must match those read in onCreateDialog; the packageName is later put into
     * the settings intent.
     */
    public PermissionDialogFragment(int iconId, int appNameStringId, String packageName) {
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("appNameStringId", appNameStringId);
        args.putString("packageName", packageName);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments, for example
        // through the empty constructor with no setArguments call.
        this.iconResourceId = requireArguments().getInt("iconId");
        this.appNameResourceId = requireArguments().getInt("appNameStringId");
        this.packageName = requireArguments().getString("packageName");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View dialogView = inflater.inflate(R.layout.f_dialog_permissions, null);

        // The resolved app name is the format argument of the permissions_text string.
        String descriptionText =
                String.format(getString(R.string.permissions_text), getString(appNameResourceId));

        ((TextView) dialogView.findViewById(R.id.tv_description)).setText(descriptionText);

        ImageView appImageView = dialogView.findViewById(R.id.permission_icon);
        appImageView.setImageResource(iconResourceId);

        TextView appNameTextView = dialogView.findViewById(R.id.permission_app_name);
        // setText with a resource id resolves the string itself.
        appNameTextView.setText(appNameResourceId);

        builder
                .setView(dialogView)

                .setPositiveButton(R.string.permissions_grant, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The settings intent is sent only on API 33 (TIRAMISU) and above; on
                        // older versions the button just closes the dialog, as alert-dialog
                        // buttons do by default.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // NEW_TASK starts settings as a separate task; EXTRA_APP_PACKAGE
                            // selects which app's notification page opens.
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                            startActivity(intent);
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Writes to "MyAppPrefs"; retrieveData reads from the same file.
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "default" when the key was never stored.
     */
    public String retrieveData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "default");
    }

    /**
     * Java's % keeps the sign, so −4 % 2 is 0 and kept, while −3 % 2 is −1 and dropped; {1, −4, 6}
     * gives [−4, 6].
     */
    public List<Integer> filterEvenNumbers(int[] numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        for (int number : numbers) {
            if (number % 2 == 0) {
                evenNumbers.add(number);
            }
        }
        return evenNumbers;
    }

    /**
     * A null element is counted like any other key, since HashMap allows a null key; the array
     * itself must not be null.
     */
    public Map<String, Integer> countOccurrences(String[] elements) {
        Map<String, Integer> countMap = new HashMap<>();
        for (String element : elements) {
            if (countMap.containsKey(element)) {
                countMap.put(element, countMap.get(element) + 1);
            } else {
                countMap.put(element, 1);
            }
        }
        return countMap;
    }

    /**
     * Compares characters from both ends toward the middle, case-sensitively. "abba" checks 0/3
     * and then 1/2 and returns true; an empty or one-character string skips the loop and returns
     * true.
     */
    public boolean isPalindrome(String input) {
        int start = 0;
        int end = input.length() - 1;
        while (start < end) {
            if (input.charAt(start) != input.charAt(end)) {
                return false;
            }
            start++;
            end--;
        }
        return true;
    }

    /**
     * Every element must be non-null, since each is logged through toString.
     */
    public void logArrayContents(Object[] array) {
        for (Object item : array) {
            android.util.Log.d("ComplexClass", item.toString());
        }
    }
}
