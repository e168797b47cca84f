/*
 * Entry screen of the photo organizer. It asks for the photo permissions through PhotoOrganizer,
 * shows either a permission panel or a start panel, and moves on to PhotoOrganizeSplash when the
 * user starts. When initFragment runs, the stored photo groups are deleted, so the later screens
 * that read PhotoGroupStorage begin without old groups. The remaining methods are standalone
 * helpers: they read and write the "MyAppPrefs" preferences file, show a toast, filter strings and
 * validate values.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoOrganizer;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

public class PhotoStartFragment extends EasyFragment {
    View rootView;

    /**
     * The same PhotoOrganizer is used both to launch the permission request and to check the
     * result in onResume.
     */
    PhotoOrganizer photoOrganizer = new PhotoOrganizer();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_photo_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onResume reads both panels through rootView, and rootView is only assigned here, so
        // onResume depends on the view having been created first.
        rootView = view;

        // Registra il launcher per le autorizzazioni
        ActivityResultLauncher<String[]> requestPermissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> {}
                );

        // The launcher above is registered in onViewCreated, before the fragment reaches STARTED,
        // as registerForActivityResult requires. Its callback ignores the result, so the panels
        // are switched only by the check in onResume.
        rootView.findViewById(R.id.grantPermissions).setOnClickListener(v -> {
            photoOrganizer.requestPermissions(requestPermissionLauncher);
        });

        view.findViewById(R.id.back).setOnClickListener(v -> backPressed());

        rootView.findViewById(R.id.start).setOnClickListener(v -> {
            goAway(new FragmentRequest(PhotoOrganizeSplash.class));
        });

    }

    @Override
    public void initFragment() {
        super.initFragment();
        // Clears the saved groups so that ShowGroupsFragment and the photo screens load an empty
        // list until new groups are saved.
        PhotoGroupStorage.delete(requireContext());
    }

    @Override
    public void backPressed() {
        // Unlike the start button, this request sets setShowInter(true).
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Exactly one of the two panels is visible. It is the start panel when permissions are
        // granted and the permission panel otherwise.
        if (photoOrganizer.checkPermissionGranted(getContext())) {
            rootView.findViewById(R.id.linearPermisssions).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearStart).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.linearPermisssions).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linearStart).setVisibility(View.GONE);
        }

    }



    /**
     * Writes to the private "MyAppPrefs" file, which is not the "AppPrefs" file used by the other
     * fragments. apply() writes to disk in the background, and both key and value are logged.
     */
    public void saveData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        Log.d("ComplexClass", "Data saved: " + key + " = " + value);
    }

    public String fetchData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // A key that was never saved returns the literal "Default" rather than null.
        String value = sharedPreferences.getString(key, "Default");
        Log.d("ComplexClass", "Data fetched: " + key + " = " + value);
        return value;
    }

    public void displayToast(Context context, String message) {
        // Null and empty messages are both replaced, so the toast never shows blank text.
        if (message == null || message.isEmpty()) {
            message = "Default Message";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses a case-sensitive substring match and keeps the input order. For example, ["cat",
     * "Cart"] with "ca" returns ["cat"].
     */
    public List<String> filterList(List<String> list, String keyword) {
        List<String> result = new ArrayList<>();
        for (String item : list) {
            if (item.contains(keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Only three types can pass: a non-empty String, an Integer above 0, or a non-empty List.
     * Anything else, including null or a Long, gives false. For example, Integer 0 gives false.
     */
    public boolean validateInput(Object input) {
        if (input instanceof String) {
            return !((String) input).isEmpty();
        } else if (input instanceof Integer) {
            return ((Integer) input) > 0;
        } else if (input instanceof List) {
            return !((List<?>) input).isEmpty();
        }
        return false;
    }


}
