package com.caldalix.easyhelper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The app as Robolectric starts it for the launcher and the tests (robolectric.properties). Before
 * the real App.onCreate it does what a device does and Robolectric lacks: the grant of the
 * install-time permissions, WorkManager's start-up initialisation (work-testing's test
 * WorkManager) and the Play Store's install-referrer service,
 * which answers with {@link #referrer} at the time the app asks for it.
 */
public class HostApp extends App {

    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String REFERRER_SERVICE = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    /**
     * The install-time (normal) permissions that the manifest asks for, which a device grants when
     * it installs the app.
     */
    private static final String[] INSTALL_TIME_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.USE_EXACT_ALARM,
            Manifest.permission.QUERY_ALL_PACKAGES,
            Manifest.permission.REQUEST_DELETE_PACKAGES,
            "com.google.android.c2dm.permission.RECEIVE",
            "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE"};

    /**
     * The referrer the Play Store keeps for this install; -Dreferrer chooses it for the launcher.
     */
    public static String referrer = System.getProperty("referrer", "utm_source=google-play&utm_medium=organic");

    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(this).grantPermissions(INSTALL_TIME_PERMISSIONS);
        installPlayStore();
        super.onCreate();
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE_PACKAGE;
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE_PACKAGE;
        // On a device the Play Store is a system app.
        store.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(getPackageManager()).installPackage(store);

        ComponentName service = new ComponentName(STORE_PACKAGE, REFERRER_SERVICE);
        Intent bind = new Intent(REFERRER_ACTION).setComponent(service);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = STORE_PACKAGE;
        resolveInfo.serviceInfo.name = REFERRER_SERVICE;
        shadowOf(getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
    }
}
