/*
 * Shared helpers for the notification tests, which run against the app as HostApp started it, so
 * channels, work and the alarm already exist. The helpers steer the real clock through the default
 * time zone, advance the main looper, fire the scheduled alarm, start MainActivity, answer the
 * permission prompt and read notifications and their RemoteViews. Activities started through
 * startMain are kept in a static list so tearDown can stop those still resumed. tearDown also
 * resets the referrer and the time zone, because these statics outlive each test.
 */
package com.caldalix.mylib.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.caldalix.easyhelper.HostApp;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Helpers for the notification tests: the app is HostApp, App.onCreate already ran MoonNotifications.init. */
abstract class NotificationTestBase {

    /**
     * The permission set the app asks for; answer sends the same names back as the request's
     * result.
     */
    static final String[] ASKED = {Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Captured once when the class loads; tearDown restores it after localTime has changed it.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * tearDown only reaches activities started through startMain.
     */
    static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        HostApp.referrer = "utm_source=google-play&utm_medium=organic";
        TimeZone.setDefault(ZONE);
        for (ActivityController<MainActivity> c : started) {
            // Only resumed activities are paused and stopped, so the lifecycle goes in order and
            // activities the test already stopped are left alone.
            if (c.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) c.pause().stop();
        }
        started.clear();
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static ShadowNotificationManager nm() { return shadowOf(app().getSystemService(NotificationManager.class)); }

    /**
     * The notifications posted on the library's channels; Play services may post a notice of its own
     * at any time when Firebase finds it missing.
     */
    static List<Notification> posted() {
        // getChannelId can be null for a notification without a channel, hence the null check
        // before startsWith.
        return nm().getAllNotifications().stream()
                .filter(n -> n.getChannelId() != null && n.getChannelId().startsWith("easyhelper_"))
                .collect(Collectors.toList());
    }

    /**
     * Advances the main looper's clock by ms and runs each task that falls due in that time, such
     * as delayed posts.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void hardFlow() {
        HostApp.referrer = "utm_source=ads&utm_medium=cpc";
        // The idle lets queued start-up work read the new referrer; the assert fails at once if
        // the flow did not turn hard.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MoonInstallReferrer.isFlowHard(app()));
    }

    /** The code reads the real clock and Calendar: a time zone is chosen so that it is now h:m:s there. */
    static void localTime(int h, int m, int s) {
        // Milliseconds in a day.
        long day = 86_400_000L;
        // The wanted local time of day minus the current UTC time, wrapped into [0, day). Example:
        // at 08:00:00 UTC, wanting 10:14:00 gives (36,840,000 − 28,800,000) mod day = 8,040,000,
        // i.e. +2:14.
        long off = Math.floorMod(((h * 60L + m) * 60 + s) * 1000 - System.currentTimeMillis(), day);
        // Rounds the offset down to a whole second and moves offsets above half a day to the
        // negative side, keeping it within ±12 h. Example: wanting 20:08 at 08:00 UTC gives
        // 43,680,000 > 43,200,000, so −42,720,000 (−11:52).
        off = off / 1000 * 1000 - (off > day / 2 ? day : 0);
        // A SimpleTimeZone without daylight rules keeps the offset fixed for the rest of the test;
        // within ±12 h it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) off, "Test"));
    }

    static void send(Intent broadcast) {
        app().sendBroadcast(broadcast);
        // Robolectric delivers the broadcast on the main looper, so the idle is what runs the
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the 15-minute alarm that init set, as AlarmManager would. */
    static void fireAlarm() {
        ShadowAlarmManager am = shadowOf(app().getSystemService(AlarmManager.class));
        // Fires the next scheduled alarm's operation; the idle then runs whatever that work posts.
        am.fireAlarm(am.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume, so it returns resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c;
    }

    /** Answers the notification permission request as the system's prompt does. */
    static void answer(MainActivity activity, int result) {
        // Plays back the permission request's result as RESULT_OK, with the asked names and one
        // result per name: 0 for granted, -1 for denied.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ASKED)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /**
     * Inflates the RemoteViews into a throwaway parent so text and visibility can be read by view
     * id.
     */
    static View show(RemoteViews views) { return views.apply(app(), new FrameLayout(app())); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Consumes queued start intents up to and including the first one for EventService and
     * discards the others; it returns null if there is none.
     */
    static Intent startedService() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(EventService.class.getName())) return i;
        }
        return null;
    }

    /**
     * Fails unless exactly one library notification is posted, then returns it.
     */
    static Notification onlyPush() {
        assertEquals(1, posted().size());
        return posted().get(0);
    }
}
