package com.caldalix.easyhelper;

import android.app.Application;

import com.caldalix.easyhelper.app.SplashFragment;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.mylib.Utils;
import com.caldalix.mylib.analytics.MoonAnalytics;
import com.caldalix.mylib.barrelads.BarrelAdsConfig;
import com.caldalix.mylib.config.EasyLib;
import com.caldalix.mylib.config.EasyLibConfig;
import com.caldalix.mylib.installreferrer.InstallReferrerConfig;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.navigationcontroller.NavigationControllerConfig;
import com.caldalix.mylib.notifications.MoonNotifications;
import com.caldalix.mylib.notifications.MoonNotificationsConfig;

import java.util.Arrays;

/**
 * Sets up the library once per app start, in the main process only.
 */
public class App extends Application {

    // Settings of the app
    private static final String METRICA_KEY = "11111111-2222-4333-8444-555555555555";

    /**
     * Referrer parts of paid installs; an install whose referrer contains one of them runs the
     * hard flow.
     */
    private static final String[] HARD_REFERRER_PARTS = {"utm_medium=cpc", "gclid="};

    private static final boolean TEST_TOPIC = false;
    private static final String CHANNEL_ID_EVENTS = "easyhelper_events";
    private static final String CHANNEL_ID = "easyhelper_main";
    private static final String CHANNEL_ID_FIREBASE = "easyhelper_firebase";
    private static final String CHANNEL_ID_SERVICE = "easyhelper_service";

    private static final boolean SHOW_ADS = true;
    private static final String APPLOVIN_SDK_KEY = "placeholder-applovin-sdk-key";
    private static final String MAX_INTER_ID = "0000000000000001";
    private static final String MAX_BANNER_ID = "0000000000000002";
    private static final String MAX_MREC_ID = "0000000000000003";
    private static final String PRIVACY_URL = "https://example.com/privacy";
    private static final boolean TEST_GDPR = false;
    private static final boolean SHOW_MEDIATION_DEBUGGER = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Any other process of the app gets no library setup.
        if (!Utils.isMainProcess(this)) {
            return;
        }

        EasyLibConfig config = new EasyLibConfig();
        config.setMetricaKey(METRICA_KEY);
        config.setInstallReferrerConfig(new InstallReferrerConfig(Arrays.asList(HARD_REFERRER_PARTS)));
        config.setNotificationsConfig(new MoonNotificationsConfig(
                TEST_TOPIC,
                MainActivity.class,
                getString(R.string.app_name),
                getString(R.string.start_channel_description),
                CHANNEL_ID_EVENTS,
                CHANNEL_ID,
                CHANNEL_ID_FIREBASE,
                CHANNEL_ID_SERVICE,
                // The service notification shows the total progress of the four functions.
                context -> new FuncWorker(context).getTotalProgress()));
        config.setBarrelAdsConfig(new BarrelAdsConfig(APPLOVIN_SDK_KEY, MAX_INTER_ID, MAX_BANNER_ID,
                MAX_MREC_ID, PRIVACY_URL, TEST_GDPR, SHOW_MEDIATION_DEBUGGER, SHOW_ADS));
        config.setNavigationControllerConfig(new NavigationControllerConfig(R.id.fragment_container, SplashFragment.class));
        EasyLib.init(config);

        // Analytics first, so events sent during the rest of the setup are not dropped.
        MoonAnalytics.initGA(this);
        MoonAnalytics.initAppMetrica(this, config.getMetricaKey());

        MoonNotifications.init(this, config.getNotificationsConfig());
        // The service notification, in the hard flow only (runPushService checks it).
        MoonNotifications.runPushService(this);

        // Kept from the first start on; later calls leave it as it is.
        Utils.saveInstallTimestamp(this);

        MoonInstallReferrer.start(this);
    }
}
