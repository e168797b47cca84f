/*
 * Shows the intro screen for one function and starts its flow. initFragment checks the "prefix"
 * argument, resolves the function through FuncWorker, and calls backPressed (which opens MainMenu)
 * on any missing piece. It fills the title, header text, image and a list of start texts. It then
 * refills the Lottie preload cache with every animation for this prefix, so FuncSplash can read
 * compositions from it. The start button opens FuncSplash with the same arguments. The remaining
 * public helpers work on their own inputs and are not called by the screen flow.
 */
package com.caldalix.easyhelper.app.flow.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncAnimationsList;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.easyhelper.app.flow.utils.LottiePreloadManager;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FuncStart extends EasyFragment {

    ImageView icon;

    TextView headerTitle;
    TextView tvProgress;

    ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_func_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerTitle = view.findViewById(R.id.headerTitle);
        tvProgress = view.findViewById(R.id.tv_progress);
        icon = view.findViewById(R.id.icon);
        listView = view.findViewById(R.id.listView);

        // The bundle is forwarded unchanged, so FuncSplash reads the same "prefix".
        view.findViewById(R.id.start).setOnClickListener(v -> {
            goAway(new FragmentRequest(FuncSplash.class).setBundle(getArguments()));
        });



    }

    @Override
    public void initFragment() {
        super.initFragment();

        FuncWorker worker = new FuncWorker(getContext());

        // check bundle
        if (getArguments() == null) {
            // backPressed is overridden below to open MainMenu, so each failed check leaves this
            // screen for the menu.
            backPressed();
            return;
        }

        // check prefix
        String prefix = getArguments().getString("prefix", null);
        if (prefix == null) {
            backPressed();
            return;
        }

        Func func = worker.getFuncByPrefix(prefix);

        // check if the function is created
        if (func == null) {
            backPressed();
            return;
        }

        // getFuncResId gives an int resource id, so setText loads the string resource rather than
        // printing the number.
        headerTitle.setText(func.getFuncResId(Func.ResourceKey.TITLE));
        tvProgress.setText(func.getFuncResId(Func.ResourceKey.START_H1));
        icon.setImageResource(func.getFuncResId(Func.ResourceKey.START_IMAGE));

        // The cache is cleared before preloading, so it is filled only with this prefix's
        // animations when FuncSplash reads it.
        LottiePreloadManager.clear();
        // requireNonNull throws NullPointerException at this point if no animation list exists for
        // the prefix, instead of passing null to preload.
        LottiePreloadManager.preload(requireActivity().getApplicationContext(), Objects.requireNonNull(FuncAnimationsList.getAllAnimationsByPrefix(prefix)));

        // A null divider removes the separator lines between rows.
        listView.setDivider(null);

        // The start texts come from the function and are shown one per row by StartListAdapter.
        listView.setAdapter(new StartListAdapter(requireContext(),  func.getStartTexts(requireContext())));
    }

    @Override
    public void backPressed() {
        goAway(new FragmentRequest(MainMenu.class));
    }








    public void saveData(Context context, String key, String value) {
        // Uses the "MyAppPrefs" file; values here are separate from those under the other
        // preference names in this package.
        SharedPreferences preferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background; the in-memory value is visible to the next read
        // at once.
        editor.apply();
    }

    public String fetchData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Returns "Default Value" when the key has never been stored.
        return preferences.getString(key, "Default Value");
    }

    public List<String> filterData(List<String> dataList, String filter) {
        List<String> filteredData = new ArrayList<>();
        // A null list, null filter or null element throws NullPointerException.
        for (String data : dataList) {
            if (data.contains(filter)) {
                filteredData.add(data);
            }
        }
        return filteredData;
    }

    public void logData(Map<String, String> dataMap) {
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            // One debug line per entry, in the map's iteration order.
            Log.d("ComplexClass", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
        }
    }

    public void showToast(Context context, String message, boolean isLongDuration) {
        // The flag picks LENGTH_LONG when true and LENGTH_SHORT otherwise.
        Toast toast = Toast.makeText(context, message, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
