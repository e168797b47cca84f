package com.caldalix.mylib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.caldalix.mylib.analytics.MoonAnalytics;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.barrelads.BarrelAdsActivity;
import com.caldalix.mylib.barrelads.BarrelAdsConfig;
import com.caldalix.mylib.config.EasyLib;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;
import com.caldalix.mylib.navigationcontroller.NavigationControllerConfig;
import com.caldalix.mylib.notifications.MoonNotifications;
import com.caldalix.mylib.notifications.PushType;
import com.caldalix.mylib.notifications.returnreminder.ReturnReminder;

/**
 * Host activity of the library: it shows the fragments that EasyFragment.goAway asks for in the
 * container from NavigationControllerConfig, holds the BarrelAds instance and passes its lifecycle
 * on to BarrelAds, ReturnReminder and MoonNotifications. The subclass sets a layout holding that
 * container.
 */
public class EasyActivity extends AppCompatActivity implements BarrelAdsActivity {

    private static final String TAG = "EasyActivity";

    /**
     * Extra put by MoonNotifications on every intent a push or the service notification opens.
     */
    private static final String EXTRA_FROM_PUSH = "frompush";

    /**
     * True from onResume until onStop. MoonNotifications.sendPushText posts nothing while it is
     * true, so pushes, reminders included, only show while the app is not on screen.
     */
    private static boolean appVisible = false;

    private BarrelAds barrelAds;

    public static boolean isAppVisible() {
        return appVisible;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBarrelAds();

        // After a recreation the fragment manager restores the current fragment itself, and the
        // push that opened the activity has already been reported.
        if (savedInstanceState == null) {
            NavigationControllerConfig navigationConfig = EasyLib.getConfig().getNavigationControllerConfig();
            // commit() runs the transaction after onCreate, so the subclass can set its layout
            // with the container after calling super.onCreate.
            setFragment(new FragmentRequest(navigationConfig.getStartSplashFragmentClass()));
            checkOpenedFromPush(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkOpenedFromPush(intent);
    }

    /**
     * setTests is called before init, since init reads the test flags. With ads off init returns
     * at once and the ad units are never created.
     */
    private void initBarrelAds() {
        BarrelAdsConfig config = EasyLib.getConfig().getBarrelAdsConfig();
        barrelAds = new BarrelAds(config.isShowAds(), config.getApplovinSdkKey(), config.getMaxInterID(),
                config.getMaxBannerID(), config.getMaxMrecId(), config.getPrivacyUrl());
        barrelAds.setTests(config.isTestGdpr(), config.isShowMediationDebugger());
        barrelAds.init(this, () -> Log.wtf(TAG, "BarrelAds ready"));
    }

    @Override
    public BarrelAds getBarrelAds() {
        return barrelAds;
    }

    /**
     * Replaces the fragment in the container with a new instance of the requested class, with the
     * request's bundle as its arguments. No back stack is kept: each screen decides in backPressed
     * where back leads.
     */
    public void setFragment(FragmentRequest fragmentRequest) {
        Log.wtf(TAG, "setFragment " + fragmentRequest);
        int containerId = EasyLib.getConfig().getNavigationControllerConfig().getFragmentContainerId();
        Class<? extends Fragment> fragmentClass = fragmentRequest.getFragmentClass().asSubclass(Fragment.class);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragmentClass, fragmentRequest.getBundle())
                .commit();
    }

    /**
     * The action tells which notification was tapped: the service notification sets
     * PUSH_SERVICE_ACTION, a push sets the name of its PushType.
     */
    private void checkOpenedFromPush(@Nullable Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_PUSH, false)) {
            return;
        }

        String action = intent.getAction();
        Log.wtf(TAG, "Opened from push, action = " + action);
        if (MoonNotifications.PUSH_SERVICE_ACTION.equals(action)) {
            MoonAnalytics.pushEventFromService();
        } else if (PushType.Reminder.name().equals(action)) {
            MoonAnalytics.pushEventFromReminder();
        } else {
            MoonAnalytics.pushEventFromPush();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appVisible = true;

        barrelAds.onResume();
        // The application context outlives the activity in the reminder's delayed check.
        ReturnReminder.onResume(getApplicationContext());
        // Acts only when the user comes back from the notification settings dialog.
        MoonNotifications.checkIfPermissionGranted(this,
                () -> Log.wtf(TAG, "Notification permission checked after settings"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        barrelAds.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appVisible = false;
        ReturnReminder.onStop(getApplicationContext());
    }

    /**
     * MoonNotifications asks for the notification permission through Activity.requestPermissions,
     * so its result arrives here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MoonNotifications.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }
}
