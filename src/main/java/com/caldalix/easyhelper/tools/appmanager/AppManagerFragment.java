/*
 * Shows the installed-app list. On view creation it wires a RecyclerView adapter to an uninstall
 * helper, observes the ViewModel's LiveData and starts a background load. The spinner hides when
 * the first list is delivered. After a successful uninstall the helper passes the package name to
 * the ViewModel, and its filtered list is rendered again here; an empty list shows the notice. The
 * other public methods are standalone helpers for toasts, sums, joining strings, color brightness
 * and device logging.
 */
package com.caldalix.easyhelper.tools.appmanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.appmanager.utils.AppManagerUtils;
import com.caldalix.easyhelper.tools.appmanager.utils.AppManagerViewModel;
import com.caldalix.easyhelper.tools.appmanager.utils.AppsListAdapter;
import com.caldalix.easyhelper.tools.appmanager.utils.AppsListItem;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment za upravljanje nameščenih aplikacij.
 */
public class AppManagerFragment extends EasyFragment {
    private AppsListAdapter adapter;
    private RecyclerView appsListView;
    private ProgressBar progressBar;
    private TextView notice;

    /**
     * Scoped to the fragment, so it outlives view recreation and keeps the last list for the new
     * view.
     */
    private AppManagerViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_app_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appsListView = view.findViewById(R.id.app_manager_list);
        progressBar = view.findViewById(R.id.progressbar);
        notice = view.findViewById(R.id.app_manager_notice);
        // Vmesnik za odstranjevanje aplikacij
        final var utils = new AppManagerUtils(this, pkg -> viewModel.removeAppByPackage(pkg));
        // The lambda above reads the viewModel field only when an uninstall succeeds, not now, so
        // assigning viewModel below is early enough.
        adapter = new AppsListAdapter(requireContext(), utils);
        appsListView.setLayoutManager(new LinearLayoutManager(requireContext()));
        appsListView.setAdapter(adapter);

        // Tu se vbriga `ViewModel`
        viewModel = new ViewModelProvider(this).get(AppManagerViewModel.class);
        // Observation starts before the load, so the posted result is delivered here. LiveData
        // also replays the last list when the view is recreated, and the load then runs again.
        observeViewModel();

        // The spinner stays visible until updateUI first runs.
        progressBar.setVisibility(View.VISIBLE);
        notice.setVisibility(View.GONE);

        view.findViewById(R.id.back).setOnClickListener(v -> backPressed());
        // Nalaganje seznama aplikacij
        viewModel.searchApps(requireContext());
    }

    private void observeViewModel() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed and never touch
        // stale views.
        viewModel.getAppsListLiveData().observe(getViewLifecycleOwner(), this::updateUI);
    }

    private void updateUI(List<AppsListItem> data) {
        progressBar.setVisibility(View.GONE);
        adapter.setData(data);
        // An empty list, for example when only system apps and this app are installed, shows the
        // notice instead of rows.
        if (data.isEmpty()) {
            notice.setVisibility(View.VISIBLE);
        } else {
            notice.setVisibility(View.GONE);
        }
    }

    /**
     * Vrne uporabnika v glavni meni.
     */
    @Override
    public void backPressed() {
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    // Odvečna metoda za prikaz sporočila, ki nima zveze s tem fragmentom
    public void displayMessage(Context context, String message, int duration) {
        if (context != null && message != null && !message.isEmpty()) {
            // Zero or negative durations fall back to Toast.LENGTH_SHORT; any positive value is
            // passed to Toast unchanged.
            int length = Toast.LENGTH_SHORT;
            if (duration > 0) {
                length = duration;
            }
            Toast.makeText(context, message, length).show();
        }
    }

    // Odvečna metoda za seštevanje elementov v tabeli, ki nima zveze s tem fragmentom
    public int calculateSum(int[] elements) {
        int sum = 0;
        // Null and empty arrays both give 0; the int sum wraps on overflow.
        if (elements == null || elements.length == 0) {
            return sum;
        }
        for (int element : elements) {
            sum += element;
        }
        return sum;
    }

    // Odvečna metoda za združevanje elementov v seznamu nizov, ki nima zveze s tem fragmentom
    public String concatenateStrings(ArrayList<String> strings) {
        if (strings == null || strings.isEmpty()) {
            return "";
        }
        StringBuilder concatenated = new StringBuilder();
        // Null entries are skipped and no separator is added, so ["a", null, "b"] gives "ab".
        for (String str : strings) {
            if (str != null) {
                concatenated.append(str);
            }
        }
        return concatenated.toString();
    }

    // Odvečna metoda, ki ni zveze s tem fragmentom
    public boolean isColorDark(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Weighted luma per channel, with alpha ignored. White gives 0 and is light; pure blue
        // gives 1 - 0.114 = 0.886 and is dark; pure green gives 0.413 and is light.
        double darkness = 1 - (0.299 * r + 0.587 * g + 0.114 * b) / 255;
        return darkness >= 0.5;
    }

    // Odvečna metoda, ki ni zveze s tem fragmentom
    public void logDeviceInfo(Context context) {
        // The context only gates the log; the values themselves come from Build constants.
        if (context != null) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;
            Log.i("DeviceInfo", "Manufacturer: " + manufacturer +
                    ", Model: " + model +
                    ", Version: " + androidVersion);
        }
    }
}
