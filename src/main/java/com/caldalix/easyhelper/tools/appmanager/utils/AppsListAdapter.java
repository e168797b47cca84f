/*
 * Renders each list item as a row with name, formatted size and icon. It wires the row's remove
 * button to the uninstall helper with that row's package. The fragment pushes each new list
 * through setData, which redraws every row. The other methods are standalone helpers for the
 * private "MyAppPrefs" store, toasts and upper-casing strings.
 */
package com.caldalix.easyhelper.tools.appmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Razred, ki prikazuje seznam aplikacij.
 */
public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.AppsViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before the first load.
     */
    private List<AppsListItem> apps = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    private final AppManagerUtils appManagerUtils;

    public AppsListAdapter(Context context, AppManagerUtils utils) {
        layoutInflater = LayoutInflater.from(context);
        appManagerUtils = utils;
    }

    public void setData(List<AppsListItem> data) {
        // Keeps the given list itself, not a copy; the ViewModel hands over a new list on each
        // change.
        apps = data;
        // Full redraw, since no per-item change information is passed in.
        notifyDataSetChanged();
    }

    @Override
    public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final var view = layoutInflater.inflate(R.layout.apps_list_item, parent, false);

        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsViewHolder holder, int position) {
        // Captured on each bind, so a recycled holder's button always targets the app it currently
        // shows.
        AppsListItem currentApp = apps.get(position);
        holder.bind(currentApp);

        holder.removeButton.setOnClickListener(v ->
                appManagerUtils.removeApp(currentApp.getPackageName())
        );
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the row's views once per inflated row, so later binds only set their content.
     */
    static class AppsViewHolder extends RecyclerView.ViewHolder {
        private final TextView appNameTextView;
        private final TextView packageSizeTextView;
        private final ImageView appIconImageView;
        private final View removeButton;

        public AppsViewHolder(View itemView) {
            super(itemView);
            appNameTextView = itemView.findViewById(R.id.app_name);
            packageSizeTextView = itemView.findViewById(R.id.size);
            appIconImageView = itemView.findViewById(R.id.icon);
            removeButton = itemView.findViewById(R.id.remove_app);
        }

        public void bind(AppsListItem item) {
            appNameTextView.setText(item.getAppName());
            packageSizeTextView.setText(item.getPackageSizeString());
            appIconImageView.setImageDrawable(item.getAppIcon());
        }
    }

    public void saveData(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String fetchData(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // A missing key returns "Default Value".
        return sharedPref.getString(key, "Default Value");
    }

    public void displayMessage(Context context, String message, int duration) {
        // Zero (LENGTH_SHORT) and positive durations are passed to Toast. A negative one shows
        // "Invalid duration" instead.
        if (duration >= 0) {
            Toast.makeText(context, message, duration).show();
        } else {
            Toast.makeText(context, "Invalid duration", Toast.LENGTH_SHORT).show();
        }
    }

    public List<String> processList(List<String> data) {
        List<String> processedList = new ArrayList<>();
        // data must not be null. Null and empty items are dropped and the rest are upper-cased in
        // the default locale, so ["ab", "", null] gives ["AB"].
        for (String item : data) {
            if (item != null && !item.isEmpty()) {
                processedList.add(item.toUpperCase());
            }
        }
        return processedList;
    }
}
