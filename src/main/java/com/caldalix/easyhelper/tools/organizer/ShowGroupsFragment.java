/*
 * Lists the stored photo groups in a two-column grid. The views are looked up once in
 * onViewCreated, and the groups are reloaded from PhotoGroupStorage on every onStart, so groups
 * saved by other screens show up when the user returns. When nothing is stored, the "not found"
 * view is shown in place of the grid. The methods after backPressed are standalone helpers for
 * network state, device model, random numbers, toasts, string filtering and logging.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.organizer.utils.GroupAdapter;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroup;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShowGroupsFragment extends EasyFragment {

    /**
     * These views are assigned in onViewCreated and used by loadGroups from onStart, which relies
     * on the view existing before the fragment starts.
     */
    ProgressBar progressBar;
    RecyclerView recyclerView;
    View notFound;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_show_groups, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        notFound = view.findViewById(R.id.not_found);

        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2)); // 2 colonne

        view.findViewById(R.id.back).setOnClickListener(v -> backPressed());

    }

    @Override
    public void onStart() {
        super.onStart();

        // Carica e mostra i gruppi quando il fragment è attivo
        loadGroups();
    }

    private void loadGroups() {
        // The load runs synchronously on this thread, so the bar is hidden again before loadGroups
        // returns.
        progressBar.setVisibility(View.VISIBLE);
        notFound.setVisibility(View.GONE);

        // Carica i gruppi dalla memoria
        List<PhotoGroup> groups = PhotoGroupStorage.load(requireContext());
        progressBar.setVisibility(View.GONE);

        // A null result and an empty list are treated the same, and both show the not_found view.
        if (groups != null && !groups.isEmpty()) {
            notFound.setVisibility(View.GONE);
            // Imposta i gruppi nell'adapter
            GroupAdapter adapter = new GroupAdapter(groups, requireContext(), this);  // Passa "this" come listener
            recyclerView.setAdapter(adapter);
            // Scrolls to the last position the adapter reports. For example, with 5 items it
            // scrolls to position 4.
            recyclerView.scrollToPosition(adapter.getItemCount()-1);
        } else {
            notFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backPressed() {
        // Returns to the main menu with setShowInter(true), as PhotoStartFragment does.
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    public boolean isNetworkAvailable(Context context) {
        // A null system service or no active network both give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Each value is in the range 0 to max-1. max must be positive or nextInt throws, and a length
     * of 0 gives an empty array. For example, length 3 with max 10 gives three values from 0 to 9.
     */
    public int[] generateRandomNumbers(int length, int max) {
        int[] randomNumbers = new int[length];
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            randomNumbers[i] = random.nextInt(max);
        }
        return randomNumbers;
    }

    /**
     * Uses LENGTH_LONG and, unlike PhotoStartFragment.displayToast, does not replace an empty
     * message.
     */
    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses a case-sensitive substring match and keeps the input order.
     */
    public List<String> filterStrings(List<String> strings, String keyword) {
        List<String> filteredStrings = new ArrayList<>();
        for (String str : strings) {
            if (str.contains(keyword)) {
                filteredStrings.add(str);
            }
        }
        return filteredStrings;
    }

    public void logDeviceInfo(Context context) {
        // Combines getDeviceModel with isNetworkAvailable, using the given context, into one debug
        // line.
        Log.d("ComplexClass", "Device Model: " + getDeviceModel() + ", Network Available: " + isNetworkAvailable(context));
    }


}
