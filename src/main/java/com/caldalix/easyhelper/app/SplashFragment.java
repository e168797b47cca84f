package com.caldalix.easyhelper.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.mylib.barrelads.StartSplashAdFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

/**
 * First screen of the app. StartSplashAdFragment waits for the interstitial and then calls
 * goNextFragment.
 */
public class SplashFragment extends StartSplashAdFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_splash, container, false);
    }

    /**
     * isFlowHard is true only when the interstitial is ready, so the hard flow shows it on the way
     * to the flow menu. The soft flow goes to the tools menu without it.
     */
    @Override
    public void goNextFragment(boolean isFlowHard) {
        if (isFlowHard) {
            goAway(new FragmentRequest(MainMenu.class).setShowInter(true));
        } else {
            goAway(new FragmentRequest(MainMenuFragment.class));
        }
    }
}
