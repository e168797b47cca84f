package com.caldalix.easyhelper;

import static com.caldalix.mylib.notifications.FMServiceTest.eventServiceStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.alarm.AlarmFragment;
import com.caldalix.easyhelper.tools.organizer.ShowGroupsFragment;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.notifications.MoonNotifications;
import com.caldalix.mylib.notifications.Push;
import com.caldalix.mylib.notifications.PushType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app's start (App, MainActivity, SplashFragment, MoonInstallReferrer) and the navigation of
 * EasyActivity and EasyFragment, driven through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            // Stops the activity, so EasyActivity.isAppVisible() is false for the next test.
            controller.close();
        }
        HostApp.referrer = ORGANIC;
    }

    @Test
    public void organicStartGoesToToolsMenuWithoutInterAndBackStaysThere() {
        start(null);
        assertFalse(interShownOnTheWayTo(MainMenuFragment.class));
        assertFalse(MoonInstallReferrer.isFlowHard(app()));
        assertFalse(eventServiceStarted());

        back();
        assertEquals(MainMenuFragment.class, screen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hardReferrerStartShowsInterOnTheWayToFlowMenuAndBackFollowsTheFlow() {
        HostApp.referrer = "utm_source=ads&utm_medium=cpc";
        start(null);
        assertTrue(interShownOnTheWayTo(MainMenu.class));
        assertTrue(MoonInstallReferrer.isFlowHard(app()));
        // The service notification comes in this first start already.
        assertTrue(eventServiceStarted());

        // The decision is kept: a later start with another referrer does not change it.
        HostApp.referrer = ORGANIC;
        MoonInstallReferrer.start(app());
        idle();
        assertTrue(MoonInstallReferrer.isFlowHard(app()));

        back();
        assertEquals(MainMenu.class, screen());
        activity.findViewById(R.id.tools_button).performClick();
        idle();
        assertEquals(MainMenuFragment.class, screen());
        // In the hard flow back leads from the tools menu to the flow menu.
        back();
        assertEquals(MainMenu.class, screen());
    }

    @Test
    public void toolRowShowsInterThenOpensToolAndBackShowsInterThenToolsMenu() {
        start(null);
        interShownOnTheWayTo(MainMenuFragment.class);
        BarrelAds ads = activity.getBarrelAds();
        assertTrue(ads.isInterReady());

        toolRow(0);
        assertTrue(ads.isInterShowingNow());
        assertEquals(MainMenuFragment.class, screen());
        idle();
        assertFalse(ads.isInterShowingNow());
        assertEquals(AlarmFragment.class, screen());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ads.isInterShowingNow());
        idle();
        assertEquals(MainMenuFragment.class, screen());
    }

    @Test
    public void requestMadeWhilePausedIsCarriedOutOnResume() {
        start(null);
        interShownOnTheWayTo(MainMenuFragment.class);

        toolRow(0);
        // The interstitial covers the app; it closes and asks for the alarm screen while paused.
        controller.pause();
        idle();
        assertEquals(MainMenuFragment.class, screen());

        controller.resume();
        idle();
        assertEquals(AlarmFragment.class, screen());
    }

    @Test
    public void opensFromNotificationsAreReported() {
        Intent fromService = shadowOf(MoonNotifications.getNotificationForService(app()).contentIntent).getSavedIntent();
        Intent fromReminder = pushIntent(PushType.Reminder);
        Intent fromPush = pushIntent(PushType.Clean);
        ShadowLog.clear();

        start(fromService);
        assertEquals(List.of("from_service"), openEvents());
        deliver(fromReminder);
        assertEquals(List.of("from_reminder"), openEvents());
        deliver(fromPush);
        assertEquals(List.of("from_push"), openEvents());
        deliver(new Intent(app(), MainActivity.class));
        assertEquals(List.of(), openEvents());
    }

    @Test
    public void organizerDoneIntentOpensGroupsOnNewStartAndOnNewIntent() {
        Intent done = new Intent(app(), MainActivity.class).putExtra("target_fragment", "ShowGroupsFragment");
        start(done);
        // Past the splash's wait: the splash, replaced at once, takes no turn of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ShowGroupsFragment.class, screen());

        back();
        assertEquals(MainMenuFragment.class, screen());
        deliver(done);
        assertEquals(ShowGroupsFragment.class, screen());
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Runs the main looper's tasks one at a time until the container shows target, and says
     * whether an interstitial was on screen at some point before.
     */
    private boolean interShownOnTheWayTo(Class<? extends Fragment> target) {
        boolean shown = false;
        for (int i = 0; i < 2000 && !target.isInstance(current()); i++) {
            shown |= activity.getBarrelAds().isInterShowingNow();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(target, screen());
        return shown;
    }

    /**
     * The way a singleTop activity gets a notification's intent: paused, new intent, resumed.
     */
    private void deliver(Intent intent) {
        controller.pause().newIntent(intent).resume();
        idle();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private void toolRow(int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * The content intent of a push as MoonNotifications posts it while the app is not visible.
     */
    private Intent pushIntent(PushType type) {
        MoonNotifications.sendPushText(app(), 7, new Push("title", "text", "button", type), false);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        return shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntents()[0];
    }

    /**
     * The "opened from" events MoonAnalytics handed to Firebase since the last call. Neither
     * Firebase nor AppMetrica keeps anything readable offline, so its log line is what shows it.
     */
    private static List<String> openEvents() {
        List<String> events = ShadowLog.getLogsForTag("MoonAnalytics").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith("Firebase log event from_"))
                .map(msg -> msg.substring("Firebase log event ".length()))
                .collect(Collectors.toList());
        ShadowLog.clear();
        return events;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Class<?> screen() {
        return current().getClass();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
