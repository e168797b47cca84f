/*
 * Drives BarrelAds as MainActivity creates and holds it, under Robolectric, with the main looper
 * advanced by hand. Helpers start the activity, move virtual time forward in small slices, read
 * private fields by reflection, count MoonAnalytics log lines and report which fragment fills the
 * container. The tests cover banner and MREC placement, the rule that the interstitial callback
 * runs after close or at once, calls made before units finish loading, a config with ads off, the
 * retry schedule after failed loads, and the MREC moving between containers. Each test builds its
 * own activity.
 */
package com.caldalix.mylib.barrelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.functions.FuncStepDone;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.mylib.config.EasyLib;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 16: BarrelAds as MainActivity (EasyActivity) builds and holds it, over the AppLovin MAX
 * stand-in (install referrer left at its organic default: soft flow).
 */
@RunWith(RobolectricTestRunner.class)
public class BarrelAdsTest {

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances in slices of at most 100 ms so delayed tasks posted along the way get their turn;
     * for example, 250 runs as 100, 100 and 50.
     */
    private static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
    }

    /**
     * Takes the activity through its lifecycle to resumed, then drains the tasks that startup
     * posted.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not inherited ones, and
     * throws if the field is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Counts exact message matches under the MoonAnalytics tag; since earlier lines remain, the
     * tests compare counts taken before and after.
     */
    private static int analyticsLogs(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoonAnalytics")) {
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    /**
     * Asserts a single child before returning it, so a duplicate add fails here.
     */
    private static View onlyChild(FrameLayout container) {
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    private static Class<?> screen(MainActivity activity) {
        // Fails with NullPointerException when no fragment occupies the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    @Test
    public void appStartCreatesAdUnitsAndToolsMenuShowsBannerOnce() {
        MainActivity activity = start();
        BarrelAds ads = activity.getBarrelAds();
        assertTrue(ads.isBarrelAdsInitialized());
        assertTrue("interstitial created and loaded", ads.isInterReady());

        idleFor(3500); // splash ends: soft flow to the tools menu, which asks for the banner
        assertSame(MainMenuFragment.class, screen(activity));
        // The activity layout's host for the banner.
        FrameLayout adContainer = activity.findViewById(R.id.ad_view_container);
        assertTrue(onlyChild(adContainer) instanceof MaxAdView);
        assertEquals(View.VISIBLE, adContainer.getVisibility());

        // The tools menu opened again asks again: the banner stays the one child.
        activity.setFragment(new FragmentRequest(MainMenuFragment.class));
        idle();
        assertTrue(onlyChild(adContainer) instanceof MaxAdView);

        FrameLayout mrecHere = new FrameLayout(activity);
        ads.showMRECInContainer(mrecHere);
        assertTrue("MREC created", onlyChild(mrecHere) instanceof MaxAdView);
    }

    @Test
    public void readyInterRunsCallbackOnlyAfterItCloses() {
        MainActivity activity = start();
        BarrelAds ads = activity.getBarrelAds();
        int impressions = analyticsLogs("Firebase log event inter_impression");
        AtomicInteger runs = new AtomicInteger();

        assertTrue(ads.isInterReady());
        // With an interstitial ready, the callback is held until the ad closes.
        ads.showInterIfReadyOrGo(activity, runs::incrementAndGet);
        assertEquals(0, runs.get());
        assertTrue(ads.isInterShowingNow());

        idle(); // displayed, then hidden
        assertEquals(1, runs.get());
        assertFalse(ads.isInterShowingNow());
        // Exactly one impression event per show, counted relative to the logs before it.
        assertEquals(impressions + 1, analyticsLogs("Firebase log event inter_impression"));
        assertTrue("next interstitial loaded after the close", ads.isInterReady());

        // A screen already gone from its activity cannot show it: the caller goes on at once.
        ads.showInterIfReadyOrGo(null, runs::incrementAndGet);
        assertEquals(2, runs.get());
        assertFalse(ads.isInterShowingNow());
    }

    @Test
    public void unitsAskedBeforeTheyLoadedGoOnAtOnceOrWait() {
        MainActivity activity = start();
        // A second BarrelAds built from the same config, so inside its init callback its units
        // have not loaded yet, unlike the activity's units.
        BarrelAdsConfig c = EasyLib.getConfig().getBarrelAdsConfig();
        BarrelAds ads = new BarrelAds(c.isShowAds(), c.getApplovinSdkKey(), c.getMaxInterID(),
                c.getMaxBannerID(), c.getMaxMrecId(), c.getPrivacyUrl());
        ads.setTests(c.isTestGdpr(), c.isShowMediationDebugger());
        FrameLayout container = new FrameLayout(activity);
        AtomicInteger runs = new AtomicInteger();
        boolean[] completed = {false};

        // The callback runs before idle drains the loads, so every check inside it sees unloaded
        // units.
        ads.init(activity, () -> {
            // Units exist, their loads are under way.
            completed[0] = true;
            assertFalse(ads.isInterReady());
            ads.showInterIfReadyOrGo(activity, runs::incrementAndGet);
            assertEquals("not ready: the callback runs at once", 1, runs.get());
            ads.showBannerInContainer(container);
            // Two requests are made during loading; after idle, the single child shows that the
            // banner is added only once.
            ads.showBannerInContainer(container);
            assertEquals(0, container.getChildCount());
        });
        idle();
        assertTrue(completed[0]);
        assertEquals(1, runs.get());
        assertTrue("banner added once it loaded", onlyChild(container) instanceof MaxAdView);
    }

    @Test
    public void adsOffGoOnAtOnceAndShowNothing() {
        BarrelAdsConfig c = EasyLib.getConfig().getBarrelAdsConfig();
        // The same ids with all three trailing flags false, set before the activity starts so that
        // its BarrelAds is built from them.
        EasyLib.getConfig().setBarrelAdsConfig(new BarrelAdsConfig(c.getApplovinSdkKey(), c.getMaxInterID(),
                c.getMaxBannerID(), c.getMaxMrecId(), c.getPrivacyUrl(), false, false, false));
        MainActivity activity = start();
        BarrelAds ads = activity.getBarrelAds();
        // Never initialised, so the show calls below either do nothing or run their callback at
        // once.
        assertFalse(ads.isBarrelAdsInitialized());

        AtomicInteger runs = new AtomicInteger();
        ads.showInterIfReadyOrGo(activity, runs::incrementAndGet);
        assertEquals(1, runs.get());

        idleFor(3500);
        assertSame(MainMenuFragment.class, screen(activity));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildCount());
        FrameLayout mrecHere = new FrameLayout(activity);
        ads.showMRECInContainer(mrecHere);
        assertEquals(0, mrecHere.getChildCount());
    }

    @Test
    public void failedLoadIsRetriedWithGrowingDelaysAtMostThreeTimes() throws Exception {
        MainActivity activity = start();
        idleFor(3500);
        BarrelAds ads = activity.getBarrelAds();
        // Reaches the MAX interstitial through two private fields, then the listener BarrelAds
        // registered on it.
        MaxInterstitialAd maxInter = (MaxInterstitialAd) field(field(ads, "interstitial"), "maxInterstitialAd");
        MaxAdListener listener = (MaxAdListener) field(maxInter, "listener");
        MaxError noFill = () -> "no fill";

        // From here on the network fails every load: the SDK reports each one as failed.
        List<Long> loads = new ArrayList<>();
        // Wraps the original listener so every later load is turned into a failure, with its time
        // recorded, while the other callbacks pass through unchanged.
        maxInter.setListener(new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) {
                loads.add(SystemClock.uptimeMillis());
                listener.onAdLoadFailed(ad.getAdUnitId(), noFill);
            }
            public void onAdDisplayed(MaxAd ad) { listener.onAdDisplayed(ad); }
            public void onAdHidden(MaxAd ad) { listener.onAdHidden(ad); }
            public void onAdClicked(MaxAd ad) { listener.onAdClicked(ad); }
            public void onAdLoadFailed(String unit, MaxError e) { listener.onAdLoadFailed(unit, e); }
            public void onAdDisplayFailed(MaxAd ad, MaxError e) { listener.onAdDisplayFailed(ad, e); }
        });
        // The exact log line expected once per failure.
        String reported = "Metrica log error:inter_load_error, message: no fill";
        int before = analyticsLogs(reported);

        long failedAt = SystemClock.uptimeMillis();
        // The first failure is fed by hand and starts the retry chain.
        listener.onAdLoadFailed("inter", noFill);
        assertTrue("the splash sees the error", ads.isInterSplashError());
        // Sixty virtual seconds is far beyond the 7 s the three retries need, so a fourth retry
        // would be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        List<Long> delays = new ArrayList<>();
        // Each delay is measured from the previous failure, giving 1000, then 2000, then 4000 ms,
        // which doubles each time with no fourth load.
        for (long at : loads) {
            delays.add(at - failedAt);
            failedAt = at;
        }
        assertEquals(List.of(1000L, 2000L, 4000L), delays);
        // One failure fed by hand plus three from the retries gives four reports.
        assertEquals("every failure reported", before + 4, analyticsLogs(reported));
    }

    @Test
    public void mrecMovesBetweenContainersAndIsRemovedOnHide() {
        MainActivity activity = start();
        BarrelAds ads = activity.getBarrelAds();
        Bundle cpu = new Bundle();
        cpu.putString("prefix", "cpu");

        // A finished step shows the MREC; leaving the screen hides it.
        activity.setFragment(new FragmentRequest(FuncStepDone.class).setBundle(cpu));
        idle();
        FrameLayout stepContainer = activity.findViewById(R.id.mrec_container);
        View mrec = onlyChild(stepContainer);
        activity.setFragment(new FragmentRequest(MainMenuFragment.class));
        idle();
        assertEquals(0, stepContainer.getChildCount());
        // The view is detached from its parent, not just hidden.
        assertNull(mrec.getParent());

        FrameLayout a = new FrameLayout(activity);
        FrameLayout b = new FrameLayout(activity);
        ads.showMRECInContainer(a);
        // Showing the MREC in b takes the same view out of a, so only one MREC view exists.
        ads.showMRECInContainer(b);
        assertEquals(0, a.getChildCount());
        assertSame(mrec, onlyChild(b));
        // Hiding removes the MREC from whichever container holds it.
        ads.hideMREC();
        assertEquals(0, b.getChildCount());
        assertNull(mrec.getParent());
    }
}
