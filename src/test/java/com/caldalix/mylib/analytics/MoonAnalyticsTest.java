/*
 * Tests how MoonAnalytics routes events, using Robolectric shadows that replace
 * FirebaseAnalytics.logEvent and three AppMetrica static reporters. Each shadow appends to the
 * static lists, and setUp clears them after draining the main looper. The first test resets the
 * MoonAnalytics init state by reflection and checks that events are dropped before any init, reach
 * only Firebase after initGA, and reach both backends after initAppMetrica. The second test takes
 * the revenue listener from an initialised BarrelAds and calls it with ads built by paidAd,
 * checking both backends for each format. The lists are static, so records persist until
 * clearRecords runs.
 */
package com.caldalix.mylib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.notifications.FMServiceTest;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

/**
 * Events and ad revenue as they reach Firebase Analytics and AppMetrica. Both backends are offline
 * here; the shadows below stand at their door and record what the app hands them.
 */
@RunWith(RobolectricTestRunner.class)
// The same shadows as FMServiceTest, so both run in one sandbox.
@Config(shadows = {FMServiceTest.ShadowFirebaseMessaging.class,
        MoonAnalyticsTest.ShadowFirebaseAnalytics.class, MoonAnalyticsTest.ShadowAppMetrica.class})
public class MoonAnalyticsTest {

    /** What reached the backends, as "firebase:<event>", "metrica:<event>", "metrica-error:<error>". */
    public static final List<String> EVENTS = new ArrayList<>();
    // Every AdRevenue passed to reportAdRevenue, in call order.
    public static final List<AdRevenue> REVENUES = new ArrayList<>();
    // One bundle per Firebase event, in order; it lines up index for index with EVENTS only while
    // no AppMetrica entries fall between.
    public static final List<Bundle> FIREBASE_PARAMS = new ArrayList<>();

    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            EVENTS.add("firebase:" + name);
            FIREBASE_PARAMS.add(params);
        }
    }

    @Implements(AppMetrica.class)
    public static class ShadowAppMetrica {
        /**
         * Attributes are ignored, so only the event name can be asserted.
         */
        @Implementation
        protected static void reportEvent(String name, Map<String, Object> attributes) {
            EVENTS.add("metrica:" + name);
        }

        /**
         * Only the error name is kept; the description never reaches the records.
         */
        @Implementation
        protected static void reportError(String error, String description) {
            EVENTS.add("metrica-error:" + error);
        }

        @Implementation
        protected static void reportAdRevenue(AdRevenue revenue) {
            REVENUES.add(revenue);
        }
    }

    // Empties all three lists together, so the positions in EVENTS and FIREBASE_PARAMS restart
    // from zero in step.
    public static void clearRecords() {
        EVENTS.clear();
        REVENUES.clear();
        FIREBASE_PARAMS.clear();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs queued main-thread work first, so anything logged by startup lands before the wipe
        // and is not counted by the test.
        shadowOf(Looper.getMainLooper()).idle();
        clearRecords();
    }

    @Test
    public void eventsReachEachBackendOnlyAfterItsInit() {
        // The state before App.onCreate initialised analytics.
        ReflectionHelpers.setStaticField(MoonAnalytics.class, "isGAInitialized", false);
        ReflectionHelpers.setStaticField(MoonAnalytics.class, "isAppMetricaInitialized", false);
        ReflectionHelpers.setStaticField(MoonAnalytics.class, "firebaseAnalytics", null);

        // With both flags false and no Firebase instance, these calls reach neither shadow.
        MoonAnalytics.pushEventFromPush();
        MoonAnalytics.pushInterLoadError("no fill");
        assertEquals(List.of(), EVENTS);

        MoonAnalytics.initGA(app);
        MoonAnalytics.pushEventFromPush();
        MoonAnalytics.pushInterLoadError("no fill");
        // Only Firebase receives these, because the AppMetrica flag is still false.
        assertEquals(List.of("firebase:from_push", "firebase:inter_load_error"), EVENTS);

        clearRecords();
        MoonAnalytics.initAppMetrica(app, "11111111-2222-4333-8444-555555555555");
        MoonAnalytics.pushEventFromPush();
        MoonAnalytics.pushInterLoadError("no fill");
        // The order differs by event: from_push goes to Firebase and then AppMetrica, while the
        // load error goes to AppMetrica as an error before Firebase.
        assertEquals(List.of("firebase:from_push", "metrica:from_push",
                "metrica-error:inter_load_error", "firebase:inter_load_error"), EVENTS);
    }

    @Test
    public void adRevenueIsReportedPerFormatAndOnlyWhenPaid() {
        // The revenue listener BarrelAds hands to its ad units, as the ad SDK calls it.
        BarrelAds ads = new BarrelAds(true, "sdk-key", "inter-unit", "banner-unit", "mrec-unit",
                "https://example.com/privacy");
        // No completion callback is passed; idling the looper afterwards lets init finish before
        // the check.
        ads.init(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isBarrelAdsInitialized());
        // The listener is read from a private field so the test can call it directly, as the ad
        // SDK would.
        MaxAdRevenueListener listener = ReflectionHelpers.getField(ads, "maxAdRevenueListener");

        // The stand-in's blank ad pays 0; a negative amount reports nothing either.
        listener.onAdRevenuePaid(new MaxAd(MaxAdFormat.BANNER, "banner-unit"));
        // Negative revenue, like zero, produces neither an event nor an AdRevenue.
        listener.onAdRevenuePaid(paidAd(MaxAdFormat.MREC, "mrec-unit", -0.01));
        assertEquals(List.of(), EVENTS);
        assertEquals(List.of(), REVENUES);

        // These are parallel arrays: index i pairs a MAX format with its expected Firebase event
        // name and AppMetrica ad type.
        MaxAdFormat[] formats = {MaxAdFormat.BANNER, MaxAdFormat.INTERSTITIAL, MaxAdFormat.MREC};
        String[] events = {"myadrevenue_banner", "myadrevenue_inter", "myadrevenue_mrec"};
        AdType[] types = {AdType.BANNER, AdType.INTERSTITIAL, AdType.MREC};
        for (int i = 0; i < formats.length; i++) {
            clearRecords();
            // The unit name is derived from the enum name, so INTERSTITIAL gives
            // interstitial-unit.
            String unit = formats[i].name().toLowerCase() + "-unit";
            listener.onAdRevenuePaid(paidAd(formats[i], unit, 0.25));

            // Each paid ad gives two Firebase events, the generic ad_impression first and then the
            // format-specific one.
            assertEquals(Arrays.asList("firebase:ad_impression", "firebase:" + events[i]), EVENTS);
            // Index 1 holds the bundle of the format-specific event.
            Bundle params = FIREBASE_PARAMS.get(1);
            assertEquals(0.25, params.getDouble(FirebaseAnalytics.Param.VALUE), 0);
            assertEquals("USD", params.getString(FirebaseAnalytics.Param.CURRENCY));
            assertEquals(unit, params.getString("ad_unit_name"));

            assertEquals(1, REVENUES.size());
            AdRevenue revenue = REVENUES.get(0);
            assertEquals(types[i], revenue.adType);
            assertEquals(0.25, revenue.adRevenue.doubleValue(), 1e-9);
            assertEquals("USD", revenue.currency.getCurrencyCode());
            assertEquals(unit, revenue.adUnitId);
            // The network name comes from the override in paidAd.
            assertEquals("Network", revenue.adNetwork);
        }
    }

    // An anonymous MaxAd subclass fixes the revenue and the network name, so each call can set
    // what the listener is given.
    private static MaxAd paidAd(MaxAdFormat format, String unit, double revenue) {
        return new MaxAd(format, unit) {
            @Override
            public double getRevenue() {
                return revenue;
            }

            @Override
            public String getNetworkName() {
                return "Network";
            }
        };
    }
}
