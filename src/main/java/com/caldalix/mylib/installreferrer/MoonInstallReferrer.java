package com.caldalix.mylib.installreferrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.caldalix.mylib.config.EasyLib;
import com.caldalix.mylib.notifications.MoonNotifications;

/**
 * Decides once, from the install referrer the Play Store keeps for this install, whether the app
 * runs the hard flow, and keeps that decision. isFlowHard answers false until a referrer has been
 * read.
 */
public class MoonInstallReferrer {

    private static final String TAG = "MoonInstallReferrer";

    private static final String PREF_NAME = "install_referrer_prefs";
    /**
     * Set once a referrer has been read; from then on start() does not ask again.
     */
    private static final String KEY_REFERRER_CHECKED = "referrer_checked";
    private static final String KEY_FLOW_HARD = "flow_hard";

    /**
     * Called at every start of the app, after EasyLib.init. Only the first start that reads a
     * referrer decides. When the service is unavailable, not supported or disconnected nothing is
     * saved, the flow stays soft and the next start asks again.
     */
    public static void start(Context context) {
        Context appContext = context.getApplicationContext();
        if (isReferrerChecked(appContext)) {
            Log.wtf(TAG, "Referrer already checked, flow hard = " + isFlowHard(appContext));
            return;
        }

        InstallReferrerConfig config = EasyLib.getConfig().getInstallReferrerConfig();
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(appContext).build();

        // The result comes at once when the Play Store is missing, otherwise on the main thread
        // once the service is bound.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    Log.wtf(TAG, "Install referrer not available, response code = " + responseCode);
                    return;
                }

                try {
                    ReferrerDetails details = referrerClient.getInstallReferrer();
                    String referrer = details.getInstallReferrer();
                    boolean flowHard = isHardReferrer(referrer, config);
                    Log.wtf(TAG, "Install referrer = " + referrer + ", flow hard = " + flowHard);
                    saveDecision(appContext, flowHard);
                    if (flowHard) {
                        // The service notification of the hard flow, from this first start on.
                        MoonNotifications.runPushService(appContext);
                    }
                } catch (RemoteException e) {
                    Log.wtf(TAG, "Install referrer read failed: " + e.getMessage());
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.wtf(TAG, "Install referrer service disconnected");
            }
        });
    }

    public static boolean isFlowHard(Context context) {
        return getPreferences(context).getBoolean(KEY_FLOW_HARD, false);
    }

    /**
     * A null referrer counts as soft. Matching is a plain case-sensitive substring test.
     */
    private static boolean isHardReferrer(String referrer, InstallReferrerConfig config) {
        if (referrer == null) {
            return false;
        }
        for (String part : config.getHardReferrerParts()) {
            if (referrer.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isReferrerChecked(Context context) {
        return getPreferences(context).getBoolean(KEY_REFERRER_CHECKED, false);
    }

    /**
     * Both values go into one edit, so they are written together.
     */
    private static void saveDecision(Context context, boolean flowHard) {
        getPreferences(context)
                .edit()
                .putBoolean(KEY_REFERRER_CHECKED, true)
                .putBoolean(KEY_FLOW_HARD, flowHard)
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
