/*
 * Lists the large media files found by a BigFiles search, lets the user preview an image or video
 * in a popup and choose files, and passes the chosen ones to BigFilesDeletingFragment.
 * onViewCreated hides the list and delete button, shows progress and starts the search with this
 * fragment as listener. searchingEnds then shows either the not-found view or a RecyclerView fed
 * by BigFilesAdapter. The adapter calls back through itemClicked, openImage and openVideo to
 * update the button label and open the popup. The delete button bundles the selection from
 * bigFiles under "filesToDeleteList". The class also has general helpers for numbers, strings and
 * preferences.
 */
package com.caldalix.easyhelper.tools.bigfiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.main.Utils;
import com.caldalix.easyhelper.tools.bigfiles.utils.BigFiles;
import com.caldalix.easyhelper.tools.bigfiles.utils.BigFilesAdapter;
import com.caldalix.easyhelper.tools.bigfiles.utils.FileToDelete;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BigFilesShowFragment extends EasyFragment implements BigFilesAdapter.BigFilesInterface {

    /**
     * Holds both the search results shown by the adapter and the selection handed to the delete
     * screen.
     */
    BigFiles bigFiles;
    AppCompatButton deleteButton;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    View popupBox;
    View notFound;
    ImageView imageView;
    VideoView videoView;
    View rootView;
    TextView popupTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_bigfiles_show, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        rootView = root;
        popupTitle = root.findViewById(R.id.popupFileName);
        popupBox = root.findViewById(R.id.popupBox);
        videoView = root.findViewById(R.id.videoView);
        imageView = root.findViewById(R.id.popupImageView);
        deleteButton = root.findViewById(R.id.btn_continue);
        notFound = root.findViewById(R.id.not_found);
        recyclerView = root.findViewById(R.id.list_recycler_view);
        progressBar = root.findViewById(R.id.progressBar);
        // The list area and the delete button stay hidden until searchingEnds finds at least one
        // file.
        rootView.findViewById(R.id.con_1).setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        bigFiles = new BigFiles();
        // This fragment is passed as the listener, so results come back through its overridden
        // callbacks.
        bigFiles.startSearch(getContext(), this);

        // One controller is bound to the popup's VideoView, giving it playback controls.
        MediaController mediaController = new MediaController(requireContext());
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        // Sets the initial disabled, half-transparent button with a count of 0 before anything is
        // selected.
        itemClicked(0);

        root.findViewById(R.id.back).setOnClickListener(v -> backPressed());
        deleteButton.setOnClickListener(v -> {
            // An empty selection does nothing. Otherwise the list is cast to Serializable because
            // Bundle.putSerializable requires it, and the deleting screen reads it back under the
            // same key.
            List<FileToDelete> filesToDeleteList = bigFiles.getListOfFileToDelete();
            if (!filesToDeleteList.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("filesToDeleteList", (Serializable) filesToDeleteList);
                goAway(new FragmentRequest(BigFilesDeletingFragment.class).setBundle(bundle));
            }
        });
        root.findViewById(R.id.popupCloseButton).setOnClickListener(v -> closePopup());

    }

    @Override
    public void backPressed() {
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    /**
     * Playback is paused before the fade-out so it does not keep running hidden. Both media views
     * are hidden so the next open shows only the one it makes visible.
     */
    private void closePopup() {
        videoView.pause();
        Utils.fadeOutView(popupBox);
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void openImage(Uri uri, String name) {
        popupTitle.setText(name);
        imageView.setImageURI(uri);
        imageView.setVisibility(View.VISIBLE);
        Utils.fadeInView(popupBox);
    }

    @Override
    public void openVideo(Uri uri, String name) {
        popupTitle.setText(name);
        // The view is made visible and the popup faded in before the URI is set and playback
        // starts.
        videoView.setVisibility(View.VISIBLE);
        Utils.fadeInView(popupBox);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void itemClicked(int selectedCount) {
        // A count above 0 gives an enabled, opaque button. A count of 0 or less gives a disabled
        // one at half alpha. The label always shows the count, for example "3" when three files
        // are selected.
        if (selectedCount > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1f);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
        }
        deleteButton.setText(String.format(getString(R.string.big_files_remove_button), selectedCount));
    }

    @Override
    public void searchingEnds(int fileCount) {
        progressBar.setVisibility(View.GONE);
        // Emptiness is judged from the stored list, not from the fileCount argument.
        if (bigFiles.getMediaStoreFileList().isEmpty()) {
            notFound.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.con_1).setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            BigFilesAdapter adapter = new BigFilesAdapter(bigFiles.getMediaStoreFileList(), this);
            // The layout manager is set before the adapter so the RecyclerView can lay out its
            // items.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Uses trial division up to the square root. For 9, i=3 divides it, so it returns false. For
     * 13, only 2 and 3 are tried (the square root is about 3.6), so it returns true. Values of 1
     * or less return false.
     */
    public boolean isPrime(int number) {
        if (number <= 1) {
            return false;
        }
        for (int i = 2; i <= Math.sqrt(number); i++) {
            if (number % i == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps strings whose length is at least minLength, in their original order. Elements must be
     * non-null.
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
     * Writes to the "MyPreferences" file. The write is applied asynchronously.
     */
    public void storeDataInSharedPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Negative odd numbers give a remainder of -1, which is not 0, so -3 is still logged as odd.
     */
    public void logArrayElements(int[] numbers) {
        for (int number : numbers) {
            if (number % 2 == 0) {
                Log.d("ComplexAndroidClass", "Even number: " + number);
            } else {
                Log.d("ComplexAndroidClass", "Odd number: " + number);
            }
        }
    }
}
