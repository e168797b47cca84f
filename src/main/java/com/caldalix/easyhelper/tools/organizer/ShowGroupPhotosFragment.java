/*
 * Shows the photos of one stored group in a two-column grid, lets the user select photos, and
 * deletes the selected ones through MultiPhotoDeleter. onCreate registers the system confirmation
 * launcher and builds the deleter. onViewCreated loads all groups from PhotoGroupStorage, picks
 * the one at "group_id" and binds a PhotoAdapter that reports back through onSelectClick and
 * onPhotoClick. onStop writes the whole list back, which is how selection changes reach
 * ShowPhotoFragment, since it loads the same storage. The methods after backPressed are standalone
 * helpers for the "AppPrefs" preferences file, arrays and strings.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.organizer.utils.MultiPhotoDeleter;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoAdapter;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroup;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter receives this fragment as its listener, so taps in the grid come back as
 * onSelectClick and onPhotoClick.
 */
public class ShowGroupPhotosFragment extends EasyFragment implements PhotoAdapter.OnPhotoClickListener {

    private static final String TAG = "ShowGroupPhotosFragment";
    AppCompatButton deletePhotos;
    /**
     * The full list is kept, not just the group, because the deleter needs the list plus an index,
     * and onStop saves the list. photoGroup is the element fetched from this list, so changes made
     * through it are part of what gets saved.
     */
    List<PhotoGroup> photoGroups;
    PhotoGroup photoGroup;
    PhotoAdapter photoAdapter;
    MultiPhotoDeleter multiPhotoDeleter;

    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The launcher is registered in onCreate, before the fragment starts, as
        // registerForActivityResult requires. It is then passed to MultiPhotoDeleter along with
        // the context available at this point.
        super.onCreate(savedInstanceState);

        // Gestisce l'esito della richiesta di eliminazione delle foto
        ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    // On API 29, proceedWithDeletionAfterPermission is called after each approval,
                    // and the screen leaves only when it returns false. On other versions, one
                    // approval leads to finalizeDeletion and then ShowGroupsFragment. A cancelled
                    // dialog only logs and the screen stays.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            if(!multiPhotoDeleter.proceedWithDeletionAfterPermission()){
                                goAway(new FragmentRequest(ShowGroupsFragment.class));
                            }
                            Log.wtf(TAG, "One Photo deleted");
                        } else {
                            Log.wtf(TAG, "Photos deleted");
                            multiPhotoDeleter.finalizeDeletion();
                            goAway(new FragmentRequest(ShowGroupsFragment.class));
                        }
                    } else {
                        Log.wtf(TAG, "Photos not deleted");
                    }
                });



        // Inizializza MultiPhotoDeleter
        multiPhotoDeleter = new MultiPhotoDeleter(getContext(), intentSenderLauncher);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_show_group_photos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        // The button is looked up before the argument checks because onSelectClick writes its
        // label.
        deletePhotos = view.findViewById(R.id.deletePhotos);
        // Imposta l'azione del pulsante di ritorno
        view.findViewById(R.id.back).setOnClickListener(v -> backPressed());

        // Usa l'id del gruppo passato nel bundle per recuperare il gruppo
        if (getArguments() != null) {
            // A missing key gives -1, and any negative index skips the setup and leaves an empty
            // grid. Only a missing bundle leads back to PhotoStartFragment.
            int groupIndex = getArguments().getInt("group_id", -1); // group_id passato dal fragment precedente
            if(groupIndex > -1){

                photoGroups = PhotoGroupStorage.load(requireContext());
                // If nothing is stored, or the index is out of range (for example index 3 with 3
                // groups), no adapter is set. A loaded list is still saved in onStop.
                if (photoGroups == null || groupIndex >= photoGroups.size()) return;

                photoGroup = photoGroups.get(groupIndex);
                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2)); // 2 colonne
                // The group index is handed to the adapter so it can pass it back in onPhotoClick.
                photoAdapter = new PhotoAdapter(photoGroup, groupIndex , getContext(), this);
                recyclerView.setAdapter(photoAdapter);
                // Sets the initial count on the button before any photo is tapped.
                onSelectClick();

                deletePhotos.setOnClickListener(v -> {
                    // The deleter gets the whole list plus the index. Its outcome arrives in the
                    // launcher callback registered in onCreate.
                    multiPhotoDeleter.deletePhotos(photoGroups, groupIndex);
                });

            }

        } else {
            // Se il bundle è nullo, torna al fragment principale
            goAway(new FragmentRequest(PhotoStartFragment.class));
        }
    }

    @Override
    public void onSelectClick() {
        // The string resource must contain an integer format placeholder. This method uses
        // photoGroup, which is only set when onViewCreated found a valid group.
        deletePhotos.setText(String.format(getString(R.string.photo_organizer_button), photoGroup.getSelectedPhotosCount()));
    }

    @Override
    public void onPhotoClick(int groupIndex, int photoIndex) {
        // Crea un Bundle e passa l'id del gruppo alla nuova fragment
        Bundle bundle = new Bundle();
        // ShowPhotoFragment.onStart reads these two keys, "group_id" and "show_photo_id".
        bundle.putInt("group_id", groupIndex); // indice del gruppo
        bundle.putInt("show_photo_id", photoIndex); // indice della foto da mostrare
        FragmentRequest fragmentRequest = new FragmentRequest(ShowPhotoFragment.class);
        fragmentRequest.setBundle(bundle);
        goAway(fragmentRequest); // passa al fragment successivo
    }

    @Override
    public void onStop() {
        super.onStop();

        // Salva lo stato della lista se esiste
        if (photoGroups != null) {
            // Saves the list so that screens loading from PhotoGroupStorage see the current
            // selection.
            PhotoGroupStorage.save(requireContext(), photoGroups);
        }
    }

    @Override
    public void backPressed() {
        goAway(new FragmentRequest(ShowGroupsFragment.class));
    }


    /**
     * Uses the private "AppPrefs" file, the same one as ShowPhotoFragment's helpers. apply()
     * writes in the background.
     */
    public void storeDataInPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveDataFromPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // An absent key returns the literal "Default".
        return sharedPreferences.getString(key, "Default");
    }

    /**
     * Makes two passes: it collects the even values, then copies them into an array of exact size.
     * Negative evens pass too, since -4 % 2 is 0. For example, [1, 2, -4, 7] gives [2, -4].
     */
    public int[] filterEvenNumbers(int[] numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        for (int num : numbers) {
            if (num % 2 == 0) {
                evenNumbers.add(num);
            }
        }
        int[] result = new int[evenNumbers.size()];
        for (int i = 0; i < evenNumbers.size(); i++) {
            result[i] = evenNumbers.get(i);
        }
        return result;
    }

    /**
     * When the condition is false, the given message is dropped and a fixed error text is logged.
     */
    public void logMessageBasedOnCondition(String message, boolean condition) {
        if (condition) {
            Log.d("ComplexClass", message);
        } else {
            Log.e("ComplexClass", "Condition not met");
        }
    }

    /**
     * Compares characters from both ends toward the middle, case-sensitively. Empty and
     * one-character strings return true. For "abca", the outer a/a match, then b/c differ, so it
     * returns false.
     */
    public boolean isPalindrome(String word) {
        int start = 0, end = word.length() - 1;
        while (start < end) {
            if (word.charAt(start) != word.charAt(end)) {
                return false;
            }
            start++;
            end--;
        }
        return true;
    }

    /**
     * Keeps the first occurrence of each item in the original order, using equals through
     * contains. For example, ["a", "b", "a"] gives ["a", "b"].
     */
    public List<String> getUniqueItems(List<String> items) {
        List<String> uniqueItems = new ArrayList<>();
        for (String item : items) {
            if (!uniqueItems.contains(item)) {
                uniqueItems.add(item);
            }
        }
        return uniqueItems;
    }

    /**
     * The sum uses int arithmetic, so totals beyond Integer.MAX_VALUE wrap to negative values. An
     * empty array gives 0.
     */
    public int sumOfArray(int[] array) {
        int sum = 0;
        for (int num : array) {
            sum += num;
        }
        return sum;
    }


}
