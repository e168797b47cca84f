/*
 * Records that a step of a function has been finished and offers the next move. initFragment
 * checks the "prefix" argument and resolves the function through FuncWorker, returning to MainMenu
 * on any missing piece. It then marks the step completed, saves the function and refreshes the
 * service notification. After that it fills the header, the finished-steps text and the image, and
 * shows an MREC ad when BarrelAds is available. The next button either returns to the menu when
 * all steps are done, or reopens FuncSplash with the same arguments for the following step.
 * onDestroyView hides the ad again through the activity.
 */
package com.caldalix.easyhelper.app.flow.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.barrelads.BarrelAdsActivity;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;
import com.caldalix.mylib.notifications.MoonNotifications;

import java.util.ArrayList;
import java.util.List;

public class FuncStepDone extends EasyFragment {

    TextView headerTitle;

    TextView tvProgress;

    ImageView icon;

    Button nextButton;

    /**
     * Holder view the MREC ad is placed into.
     */
    FrameLayout mrecContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_func_step_done, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerTitle = view.findViewById(R.id.headerTitle);
        tvProgress = view.findViewById(R.id.tv_progress);
        icon = view.findViewById(R.id.icon);
        nextButton = view.findViewById(R.id.next_step);
        mrecContainer = view.findViewById(R.id.mrec_container);

    }

    @Override
    public void initFragment() {
        super.initFragment();

        FuncWorker worker = new FuncWorker(getContext());

        if (getArguments() == null) {
            goBackToMenu();
            return;
        }

        // check prefix
        String prefix = getArguments().getString("prefix", null);
        if (prefix == null) {
            goBackToMenu();
            return;
        }

        Func func = worker.getFuncByPrefix(prefix);

        // check if the function is created
        if (func == null) {
            goBackToMenu();
            return;
        }

        // if the step is done, increase the current step
        func.stepCompleted();
        // FuncSplash builds its own FuncWorker and looks the function up again, so the change is
        // saved here before any navigation can happen.
        worker.saveFunc(func);
        // refresh service notification
        MoonNotifications.updateServiceNotification(getContext());

        headerTitle.setText(func.getFuncResId(Func.ResourceKey.H1));
        // Text is built from the step count as just updated above.
        tvProgress.setText(func.getStepsFinishedString(requireContext()));
        icon.setImageResource(func.getFuncResId(Func.ResourceKey.START_IMAGE));

        BarrelAds barrelAds = getBarrelAds();
        // No ad is shown when getBarrelAds returns null; the rest of the screen still works.
        if (barrelAds != null) {
            barrelAds.showMRECInContainer(mrecContainer);
        }


        // if the function is completed
        if (func.isFuncCompleted()) {
            // Completed: the button reads as finished and leads only back to the menu.
            nextButton.setText(R.string.hf_steps_completed);
            nextButton.setOnClickListener(v -> goBackToMenu());
        } else {
            nextButton.setText(R.string.hf_steps_next);
            // Not completed: the same arguments go back to FuncSplash, which picks the animation
            // for the step that is now current.
            nextButton.setOnClickListener(v -> goAway(new FragmentRequest(FuncSplash.class).setBundle(getArguments())));
        }

        
    }

    private void goBackToMenu() {
        goAway(new FragmentRequest(MainMenu.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asked of the activity: a replaced fragment is no longer added here, so getBarrelAds()
        // would give null.
        BarrelAds barrelAds = getActivity() instanceof BarrelAdsActivity ? ((BarrelAdsActivity) getActivity()).getBarrelAds() : null;
        if (barrelAds != null) {
            barrelAds.hideMREC();
        }
    }




    public void saveDataToPreferences(Context context, String key, String value) {
        // Uses the "MyPrefs" file, separate from "MyAppPrefs" and "AppPrefs" used elsewhere in
        // this package.
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveDataFromPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns "default" when the key is absent.
        return preferences.getString(key, "default");
    }

    public boolean isPrimeNumber(int number) {
        // Zero, one and all negative numbers are reported as not prime.
        if (number <= 1) {
            return false;
        }
        // Trial division up to the square root: for 25 the loop tries 2 to 5 and stops at 5; for
        // 29 it tries 2 to 5, finds no divisor, and returns true.
        for (int i = 2; i <= Math.sqrt(number); i++) {
            if (number % i == 0) {
                return false;
            }
        }
        return true;
    }

    public List<Integer> generateFibonacciSeries(int n) {
        List<Integer> series = new ArrayList<>();
        int a = 0, b = 1;
        // n of 0 or less gives an empty list; n = 5 gives [0, 1, 1, 2, 3]. From the 48th element
        // on, the values overflow int and wrap.
        while (series.size() < n) {
            series.add(a);
            int temp = a;
            a = b;
            b = temp + b;
        }
        return series;
    }

    public void logArrayContents(String[] array) {
        for (String item : array) {
            // Null and empty entries are logged as warnings rather than skipped; a null array
            // itself throws.
            if (item == null || item.isEmpty()) {
                Log.w("ComplexAndroidClass", "Empty or null item found");
            } else {
                Log.i("ComplexAndroidClass", "Item: " + item);
            }
        }
    }
}
