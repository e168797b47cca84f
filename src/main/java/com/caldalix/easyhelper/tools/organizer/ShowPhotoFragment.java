/*
 * Full-screen viewer for one photo of a stored group. It steps through the group with previous and
 * next buttons and toggles each photo's selected flag. onStart reads "group_id" and
 * "show_photo_id", reloads the groups from PhotoGroupStorage, wires the controls and shows the
 * image. onStop writes the list back, and back returns to ShowGroupPhotosFragment with the same
 * "group_id", which reloads that storage. The methods after goBackToMenu are standalone helpers
 * for the "AppPrefs" preferences file and a list toast.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroup;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoMeta;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowPhotoFragment extends EasyFragment {

    // Variabili membro
    private ImageView mainImage;
    private ImageView selectImage;
    private TextView imageDate;
    private TextView imagePos;
    private View backImage;
    private View prevButton;
    private View nextButton;

    /**
     * currentImageIndex indexes into photos. The prev and next handlers keep it between 0 and
     * photos.size() - 1.
     */
    private List<PhotoMeta> photos;
    private int currentImageIndex = 0;

    private PhotoGroup photoGroup;
    private List<PhotoGroup> photoGroups;
    /**
     * Kept so backPressed can send the same group back to ShowGroupPhotosFragment.
     */
    private int groupIndex;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.f_show_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inizializzazione delle view
        mainImage = view.findViewById(R.id.image);
        selectImage = view.findViewById(R.id.selectImage);
        imageDate = view.findViewById(R.id.imageDate);
        imagePos = view.findViewById(R.id.imagePos);
        backImage = view.findViewById(R.id.backImage);
        prevButton = view.findViewById(R.id.imageBackward);
        nextButton = view.findViewById(R.id.imageForward);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null && args.containsKey("group_id")) {
            groupIndex = args.getInt("group_id", -1);

            // The list is reloaded on every start, and the index is range-checked before the group
            // is used.
            photoGroups = PhotoGroupStorage.load(requireContext());
            if (photoGroups != null && groupIndex >= 0 && groupIndex < photoGroups.size()) {
                photoGroup = photoGroups.get(groupIndex); // Assegna al campo della classe
                photos = photoGroup.getPhotos();          // Prendi la lista delle foto
                // Defaults to 0 when absent. The value is used without a range check, so the
                // caller must pass an index inside the group.
                currentImageIndex = args.getInt("show_photo_id", 0); // Indice della foto da mostrare

                // The controls must be wired before the first image is shown. Since this runs on
                // every onStart, each call replaces the previous listeners.
                setupControls(); // Configura i dettagli
                showCurrentImage(); // Mostra la foto
            } else {
                // An invalid group goes to the main menu without setShowInter, unlike backPressed
                // in the other screens.
                goBackToMenu();
            }
        } else {
            goBackToMenu();
        }
    }

    private void setupControls() {

        backImage.setOnClickListener(v -> backPressed());

        prevButton.setOnClickListener(v -> {
            // At the first photo this does nothing. For example, with index 0 the view stays on "1
            // / 5".
            if (currentImageIndex > 0) {
                currentImageIndex--;
                showCurrentImage();
            }
        });

        nextButton.setOnClickListener(v -> {
            // At the last photo this does nothing. For example, with index 4 of 5 the view stays
            // on "5 / 5".
            if (currentImageIndex < photos.size() - 1) {
                currentImageIndex++;
                showCurrentImage();
            }
        });

        selectImage.setOnClickListener(v -> {
            PhotoMeta photoMeta = photos.get(currentImageIndex);
            // Flips the flag and refreshes only the icon, so the image is not reloaded.
            photoMeta.setSelected(!photoMeta.isSelected());
            updateSelectIcon();
        });

    }

    private void showCurrentImage() {
        PhotoMeta photoMeta = photos.get(currentImageIndex);

        // Glide loads the photo's content URI asynchronously into the main view.
        Glide.with(requireContext())
                .load(photoMeta.getContentUri())
                .into(mainImage);

        // getDateTaken is passed to Date as milliseconds since the epoch and formatted in the
        // device locale's long date style.
        imageDate.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(photoMeta.getDateTaken())));
        // Shows the position as 1-based. For example, index 0 of 12 photos shows "1 / 12".
        imagePos.setText((currentImageIndex + 1) + " / " + photos.size());

        updateSelectIcon();
    }

    private void updateSelectIcon() {
        PhotoMeta photoMeta = photos.get(currentImageIndex);
        if (photoMeta.isSelected()) {
            selectImage.setImageResource(R.drawable.ic_selected);
        } else {
            selectImage.setImageResource(R.drawable.ic_select);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Salva lo stato della lista se esiste
        if (photoGroups != null) {
            // Persists the selection toggles so ShowGroupPhotosFragment sees them when it reloads.
            PhotoGroupStorage.save(requireContext(), photoGroups);
        }
    }

    @Override
    public void backPressed() {
        // ShowGroupPhotosFragment needs "group_id", or it shows an empty grid.
        Bundle bundle = new Bundle();
        bundle.putInt("group_id", groupIndex); // Passa l'indice del gruppo
        goAway(new FragmentRequest(ShowGroupPhotosFragment.class)
                .setBundle(bundle));
    }

    private void goBackToMenu() {
        goAway(new FragmentRequest(MainMenuFragment.class));
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the contains check reflects the in-memory state, not the disk.
     */
    public void saveData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();

        // Verifica che la chiave sia stata salvata
        if (sharedPreferences.contains(key)) {
            Log.i("ComplexAndroidClass", "Data saved successfully");
        } else {
            Log.e("ComplexAndroidClass", "Failed to save data");
        }
    }

    public String fetchData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // A null default is used so an absent key can be told apart. In that case the method logs
        // a warning and returns "No Data".
        String value = sharedPreferences.getString(key, null);

        if (value != null) {
            return value;
        } else {
            Log.w("ComplexAndroidClass", "No data found for key: " + key);
            return "No Data";
        }
    }

    /**
     * Doubles even numbers and triples odd ones, including negative odds, since -3 % 2 is -1. For
     * example, [1, 2, 3] becomes [3, 4, 9]. The result is only shown in a toast and is not
     * returned.
     */
    public void processList(Context context, List<Integer> numbers) {
        List<Integer> result = new ArrayList<>();
        for (int num : numbers) {
            if (num % 2 == 0) {
                result.add(num * 2);   // Moltiplica per 2 i numeri pari
            } else {
                result.add(num * 3);   // Moltiplica per 3 i numeri dispari
            }
        }
        Toast.makeText(context, "Processing Complete: " + result.toString(), Toast.LENGTH_LONG).show();
    }


}
