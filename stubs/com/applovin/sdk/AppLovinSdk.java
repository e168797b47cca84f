// Stand-in for AppLovin MAX (part of stubs/). The SDK entry point: one instance per process that
// keeps the application context and its settings, and whose initialisation always completes,
// calling back on the main thread. It loads nothing from the network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance = null;

    private Context applicationContext;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    /**
     * The same instance on every call; it keeps the application context of the latest caller.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        instance.applicationContext = context.getApplicationContext();
        return instance;
    }

    /**
     * The context the ad views are built with, as they take none of their own. Null until
     * getInstance has been called.
     */
    public static synchronized Context getApplicationContext() {
        return instance != null ? instance.applicationContext : null;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Completes at once: the listener is called on the main thread, after the caller returns.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /**
     * There are no mediated networks to inspect, so only a line is logged.
     */
    public void showMediationDebugger() {
        Log.d(TAG, "Mediation debugger: no networks in the stand-in");
    }

    public interface SdkInitializationListener {

        void onSdkInitialized(AppLovinSdkConfiguration configuration);

    }
}
