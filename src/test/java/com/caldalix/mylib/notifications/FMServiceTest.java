/*
 * Robolectric tests that drive FMService directly: each test calls start to reset shared statics
 * and build a fresh service, then feeds it RemoteMessages or new tokens. They check posted
 * notifications, started EventService intents, recorded analytics events and the topic names
 * reaching the FirebaseMessaging shadow. TOPICS and failSubscriptions are static because
 * Robolectric creates the shadow instance itself and gives it no other link to the test. tearDown
 * puts back the referrer, the default time zone and the failure flag so later tests see defaults.
 * The topic tests idle the main looper after onNewToken and init before they read TOPICS or the
 * preferences.
 */
package com.caldalix.mylib.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.caldalix.easyhelper.HostApp;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.mylib.EasyActivity;
import com.caldalix.mylib.analytics.MoonAnalyticsTest;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Firebase messages and tokens as FMService receives them. Offline, Firebase never answers a topic
 * subscription; the shadow below plays the server and answers at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FMServiceTest.ShadowFirebaseMessaging.class,
        MoonAnalyticsTest.ShadowFirebaseAnalytics.class, MoonAnalyticsTest.ShadowAppMetrica.class})
public class FMServiceTest {

    // Every topic name passed to subscribeToTopic, in call order, across all FirebaseMessaging
    // instances. start and the retry test clear it, so it holds only the current test's calls.
    public static final List<String> TOPICS = new ArrayList<>();
    // When true the shadow hands back a failed task instead of a successful one; tearDown resets
    // it so one test's failures cannot reach the next.
    public static boolean failSubscriptions = false;

    // Registered through @Config on the test class, so it replaces subscribeToTopic for every test
    // here.
    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            // Recorded before the outcome is chosen, so a failed subscription still appears in
            // TOPICS; the retry test relies on this to count attempts.
            TOPICS.add(topic);
            // Tasks.forResult and Tasks.forException return tasks that are already complete, so
            // any listener added to them runs without waiting on a network.
            return failSubscriptions ? Tasks.forException(new IOException("offline")) : Tasks.forResult(null);
        }
    }

    // The referrer tearDown restores. With it isFlowHard is false, as the soft-flow test asserts,
    // while "utm_source=ads&utm_medium=cpc" makes it true.
    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";
    // Milliseconds in a day, 86,400,000, kept as a long: 31 * DAY is 2,678,400,000, which would
    // overflow an int.
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    // Captured when the test instance is built so tearDown can restore the zone that the topic
    // test changes.
    private final TimeZone timeZone = TimeZone.getDefault();
    // Shadow of the app's NotificationManager; turning notifications off on it is how the
    // no-permission test stops posting.
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    // Set only by start, so it stays null in the receiver test, which never calls start.
    private FMService service;

    /** Lets the app's start finish with the given install referrer; the app is in the background. */
    private void start(String referrer) {
        // Set before the idle because the queued start-up work reads it; setting it afterwards
        // would leave the flow as it was.
        HostApp.referrer = referrer;
        shadowOf(Looper.getMainLooper()).idle();
        // Granted so that the permission itself never blocks posting; the disabled-notifications
        // test turns notifications off on the manager instead.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Statics another test may have left: a visible activity, a subscription never answered.
        ReflectionHelpers.setStaticField(EasyActivity.class, "appVisible", false);
        ReflectionHelpers.setStaticField(NotificationUtils.class, "subscribingToTopicNow", false);
        // Drops the service intents from the app's start so eventServiceStarted sees only the ones
        // the messages cause.
        shadowOf(app).clearStartedServices();
        TOPICS.clear();
        // Empties MoonAnalyticsTest.EVENTS, so each assertion lists only the events of this test.
        MoonAnalyticsTest.clearRecords();
        // create() runs onCreate and sends no start command; the tests then call onMessageReceived
        // and onNewToken on the instance directly.
        service = Robolectric.buildService(FMService.class).create().get();
    }

    @After
    public void tearDown() {
        HostApp.referrer = ORGANIC;
        TimeZone.setDefault(timeZone);
        failSubscriptions = false;
    }

    // Builds a message that looks as if it was sent to the GMTp3 topic. priority is the raw
    // "google.priority" value, e.g. "high" or "normal", and the tests show it picks both the event
    // name and whether EventService starts.
    private static RemoteMessage message(String priority) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/GMTp3");
        bundle.putString("google.priority", priority);
        bundle.putString("campaign", "spring");
        return new RemoteMessage(bundle);
    }

    // Keeps only notifications on channels starting with "easyhelper_", so a notice posted by Play
    // services is never counted.
    private List<Notification> posted() {
        return NotificationTestBase.posted();
    }

    /** Whether EventService was started since the last look (AppMetrica starts its own service too). */
    public static boolean eventServiceStarted() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        // Drains the started-service queue. Each call consumes the intents it reads, so calling it
        // again right away returns false unless something new has started.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Uses |= rather than returning early so the loop still empties the queue; an
            // AppMetrica intent queued after EventService's would otherwise be left over for the
            // next check.
            started |= EventService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void messagesPostAPushAndAreCounted_highStartsTheServiceInTheHardFlow() {
        start("utm_source=ads&utm_medium=cpc");
        assertTrue(MoonInstallReferrer.isFlowHard(app));

        service.onMessageReceived(message("high"));
        // The hard flow set by the referrer above is what lets a high-priority message start
        // EventService.
        assertTrue(eventServiceStarted());
        assertEquals(1, posted().size());
        assertEquals("easyhelper_main", posted().get(0).getChannelId());
        assertEquals(List.of("firebase:fcm_high_received", "metrica:fcm_high_received"), MoonAnalyticsTest.EVENTS);

        // Resets the analytics records only; the first push stays posted.
        MoonAnalyticsTest.clearRecords();
        service.onMessageReceived(message("normal"));
        // The earlier check drained the queue, so false here means the normal message started
        // nothing.
        assertFalse(eventServiceStarted());
        // The first push was never cancelled, so a count still of one means the normal message
        // added no further notification on the library's channels.
        assertEquals(1, posted().size());
        assertEquals(List.of("firebase:fcm_received", "metrica:fcm_received"), MoonAnalyticsTest.EVENTS);
    }

    @Test
    public void messagesArriveThroughFirebasesReceiverAndReachFMService() {
        // Limited to the app's package, so only receivers declared in the app's merged manifest
        // can match.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(received, 0);
        // Exactly one receiver, Firebase's own, takes the RECEIVE broadcast; the app declares none
        // of its own for it.
        assertEquals(1, receivers.size());
        assertEquals("com.google.firebase.iid.FirebaseInstanceIdReceiver", receivers.get(0).activityInfo.name);

        // Firebase hands each message on with this action; the app's service wins over the library's own.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(FMService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
    }

    @Test
    public void withoutNotificationsAllowedNothingIsPostedButMessagesAreCounted() {
        start("utm_source=ads&utm_medium=cpc");
        // Turned off after start, because start grants the permission; this checks the manager's
        // switch and not the permission.
        notifications.setNotificationsEnabled(false);

        service.onMessageReceived(message("high"));
        assertTrue(posted().isEmpty());
        // Even in the hard flow, a message that cannot be shown does not start EventService.
        assertFalse(eventServiceStarted());
        // Analytics are recorded whether or not the push could be shown.
        assertEquals(List.of("firebase:fcm_high_received", "metrica:fcm_high_received"), MoonAnalyticsTest.EVENTS);
    }

    @Test
    public void aHighMessageInTheSoftFlowPostsAPushButStartsNoService() {
        start(ORGANIC);
        assertFalse(MoonInstallReferrer.isFlowHard(app));

        service.onMessageReceived(message("high"));
        assertEquals(1, posted().size());
        assertFalse(eventServiceStarted());
    }

    @Test
    public void aNewTokenResubscribesTheTimeZoneTopic_keptFor30DaysUnlessForced() {
        start(ORGANIC);
        // topicGmtName holds the last topic that was kept and topicSubscribedTimestamp the time it
        // was kept.
        SharedPreferences prefs = NotificationUtils.getDefaultSharedPreferences(app);

        // Under GMT+03:00 the topic is "GMTp3"; below, GMT-05:00 gives "GMTm5" and GMT+00:00 gives
        // "GMTp0".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        service.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GMTp3"), TOPICS);
        assertEquals("GMTp3", prefs.getString("topicGmtName", null));

        // The next start within 30 days keeps it; a new token forces it again.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // An init within 30 days of the last subscription does not resubscribe, even though the
        // zone changed.
        MoonNotifications.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GMTp3"), TOPICS);
        // A new token subscribes whatever the stored timestamp says.
        service.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GMTp3", "GMTm5"), TOPICS);

        // After 30 days the next start subscribes again.
        prefs.edit().putLong("topicSubscribedTimestamp", System.currentTimeMillis() - 31 * DAY).commit();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+00:00"));
        MoonNotifications.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GMTp3", "GMTm5", "GMTp0"), TOPICS);
        assertEquals("GMTp0", prefs.getString("topicGmtName", null));
    }

    @Test
    public void theTestTopicSettingReplacesTheTimeZoneTopic_aFailedSubscriptionIsRetried() {
        start(ORGANIC);
        SharedPreferences prefs = NotificationUtils.getDefaultSharedPreferences(app);
        // Saved so the finally block can put the app's own config back; otherwise later tests
        // would keep the test-topic setting.
        MoonNotificationsConfig appConfig = MoonNotifications.getMoonNotificationsConfig();
        // The first argument true switches to the test topic; the last one always reports 40.
        MoonNotifications.init(app, new MoonNotificationsConfig(true, MainActivity.class, "Easy Helper",
                "Pushes", "events", "main", "firebase", "service", context -> 40));
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after init's idle, so onNewToken starts with no stored topic and no timestamp.
        prefs.edit().clear().commit(); // never subscribed yet
        // Also drops the subscription that the init just above made.
        TOPICS.clear();
        try {
            failSubscriptions = true;
            service.onNewToken("token-1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("test-topic"), TOPICS);
            // A failed subscription stores no timestamp (0 is the default read here), and that is
            // why the next init tries again.
            assertEquals(0, prefs.getLong("topicSubscribedTimestamp", 0));

            // Nothing was kept, so the next start tries again.
            failSubscriptions = false;
            MoonNotifications.init(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("test-topic", "test-topic"), TOPICS);
            // The successful retry is stored under topicGmtName even though it is not a time-zone
            // topic.
            assertEquals("test-topic", prefs.getString("topicGmtName", null));
        } finally {
            MoonNotifications.init(app, appConfig);
        }
    }
}
