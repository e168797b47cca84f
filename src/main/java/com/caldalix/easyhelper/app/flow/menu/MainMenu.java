package com.caldalix.easyhelper.app.flow.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.functions.FuncStart;
import com.caldalix.easyhelper.app.flow.utils.DeviceHealth;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.main.Utils;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

/**
 * Menu of the hard flow: the device health bar and one row per function of FuncWorker, in its
 * order. The first unfinished function pulses, a tap on a row opens its FuncStart, and the button
 * at the bottom leads to the tools menu.
 */
public class MainMenu extends EasyFragment {

    ProgressBar healthBar;
    TextView tvPercent;
    TextView tvHint;

    LinearLayout funcsList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_main_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        healthBar = view.findViewById(R.id.health_bar);
        tvPercent = view.findViewById(R.id.tv_health_percent);
        tvHint = view.findViewById(R.id.tv_health_hint);
        funcsList = view.findViewById(R.id.funcs_list);

        view.findViewById(R.id.tools_button).setOnClickListener(v -> {
            goAway(new FragmentRequest(MainMenuFragment.class));
        });
    }

    @Override
    public void initFragment() {
        super.initFragment();

        // A new worker reads the stored progress, so steps finished since the last visit count.
        FuncWorker worker = new FuncWorker(getContext());

        DeviceHealth deviceHealth = new DeviceHealth(healthBar, tvPercent, tvHint,
                ContextCompat.getDrawable(requireContext(), R.drawable.main_progress_red),
                ContextCompat.getDrawable(requireContext(), R.drawable.main_progress_orange),
                ContextCompat.getDrawable(requireContext(), R.drawable.main_progress_green));
        // Animates up from the value shown last time, so a finished step is seen filling the bar.
        deviceHealth.increaseProgressTo(worker.getTotalProgress());

        worker.setPulsedFunc();

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (Func func : worker.getFuncs()) {
            View row = inflater.inflate(R.layout.f_main_menu_item, funcsList, false);

            ImageView icon = row.findViewById(R.id.func_icon);
            TextView title = row.findViewById(R.id.func_title);
            TextView steps = row.findViewById(R.id.func_steps);

            icon.setImageResource(func.getFuncResId(Func.ResourceKey.MENU_ICON));
            title.setText(func.getFuncResId(Func.ResourceKey.TITLE));
            steps.setText(func.getStepsFinishedString(requireContext()));

            row.setOnClickListener(v -> openFunc(func));

            funcsList.addView(row);

            // Only the first unfinished function is flagged; none pulses once all are finished.
            if (func.isMenuPulsed()) {
                Utils.pulseAnimation(row);
            }
        }
    }

    /**
     * FuncStart, FuncSplash and FuncStepDone all find the function by the "prefix" argument.
     */
    private void openFunc(Func func) {
        Bundle bundle = new Bundle();
        bundle.putString("prefix", func.getPrefix());
        goAway(new FragmentRequest(FuncStart.class).setBundle(bundle));
    }
}
