/*
 * Tests what MoonNotifications.init set up at app start and what follows from it: the channels,
 * the PWorker unique work, the 15-minute alarm and its repeating tasks, broadcast events turned
 * into heads-up pushes, EventService's foreground notification with its progress bars, and
 * MainActivity's permission prompt and settings dialog. Notification id 5214 is the service
 * notification in both the EventService and the updateServiceNotification tests. One test replaces
 * the config through init with a progress value it controls.
 */
package com.caldalix.mylib.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.mylib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 9, 10, 12 and 13 through the library as App.onCreate (HostApp) set it up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends NotificationTestBase {

    @Test
    public void initSetsChannelsWorkAlarmAndLooper() throws Exception {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        for (String id : new String[]{"easyhelper_events", "easyhelper_main", "easyhelper_firebase", "easyhelper_service"}) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            // The channel id is the failure message, so a failure names the channel.
            assertEquals(id, NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        }
        // Only the service channel is checked to be silent.
        assertNull(manager.getNotificationChannel("easyhelper_service").getSound());

        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("PWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Init set the alarm 15 minutes ahead and some time has passed since, so the delay left
        // falls in (14, 15] minutes.
        assertTrue(in > 14 * 60_000 && in <= 15 * 60_000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm runs the tasks and sets itself again; the looper runs them every 5 minutes.
        localTime(10, 14, 0);
        fireAlarm();
        assertEquals(0, onlyPush().flags & Notification.FLAG_ONGOING_EVENT);
        // After firing, an alarm is scheduled again.
        assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        // 20:08 is past the 20:07:33 slot; advancing the looper five minutes, with no alarm, gives
        // a single push, now ongoing.
        localTime(20, 8, 0);
        idle(5 * 60_000);
        assertNotEquals(0, onlyPush().flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void eventsGiveTheirPushes() {
        ShadowBuild.setManufacturer("Xiaomi"); // its heads-up layout shows title, text and button
        Object[][] cases = {
                {Intent.ACTION_POWER_CONNECTED, R.string.rec_powercon_title, R.string.rec_powercon_text, R.string.rec_powercon_button},
                {Intent.ACTION_POWER_DISCONNECTED, R.string.rec_powerdis_title, R.string.rec_powerdis_text, R.string.rec_powerdis_button},
                {Intent.ACTION_BATTERY_LOW, R.string.rec_battery_title, R.string.rec_battery_text, R.string.rec_battery_button},
                {Intent.ACTION_PACKAGE_ADDED, R.string.rec_install_title, R.string.rec_install_text, R.string.rec_install_button},
                {Intent.ACTION_PACKAGE_REMOVED, R.string.rec_remove_title, R.string.rec_remove_text, R.string.rec_remove_button},
        };
        // Pushes are not cancelled between cases, yet onlyPush must find exactly one library push
        // after each event.
        for (Object[] c : cases) {
            Intent event = new Intent((String) c[0]);
            // Package broadcasts carry a package: data URI; the power and battery events need
            // none.
            if (event.getAction().startsWith("android.intent.action.PACKAGE")) event.setData(Uri.parse("package:com.example.other"));
            send(event);
            View v = show(onlyPush().headsUpContentView);
            assertEquals(app().getString((int) c[1]), text(v, R.id.big_title));
            assertEquals(app().getString((int) c[2]), text(v, R.id.big_text));
            assertEquals(app().getString((int) c[3]), text(v, R.id.big_button));
        }
    }

    @Test
    public void userPresentOffersHelloSixHoursAfterInstallOrLastHello() {
        hardFlow();
        send(new Intent(Intent.ACTION_USER_PRESENT));
        idle(3_000);
        // installTimestamp is the install just now, so even after the 3-second wait nothing is
        // offered.
        assertEquals(0, posted().size()); // installed just now
        // Backdates the install to 6 h 1 min ago, just past the six-hour limit.
        NotificationUtils.getDefaultSharedPreferences(app()).edit()
                .putLong("installTimestamp", System.currentTimeMillis() - 6 * 3_600_000L - 60_000).commit();
        // The first pass expects one hello; the second, right after it, expects none because the
        // last hello is now under six hours old.
        for (int hellos = 1; hellos >= 0; hellos--) {
            app().getSystemService(NotificationManager.class).cancelAll();
            send(new Intent(Intent.ACTION_USER_PRESENT));
            idle(2_900);
            assertEquals(0, posted().size());
            idle(100);
            // The hello comes 3 s after the broadcast: none at 2.9 s, one at 3.0 s.
            assertEquals(hellos, posted().size());
        }
    }

    @Test
    public void bootStartsTheServiceWithTheProgressBar() {
        hardFlow();
        FuncWorker funcs = new FuncWorker(app());
        Func func = funcs.getFuncs().get(0);
        func.setStepsCompleted(5); // 20 + 5 * 80 / 40 = 30 %
        funcs.saveFunc(func);

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = startedService();
        assertNotNull(start);
        // Builds EventService from the captured intent and delivers onStartCommand with flags 0
        // and startId 1.
        ServiceController<EventService> running = Robolectric.buildService(EventService.class, start).create().startCommand(0, 1);
        EventService service = running.get();
        assertEquals(5214, shadowOf(service).getLastForegroundNotificationId());
        View v = show(shadowOf(service).getLastForegroundNotification().contentView);
        // 30 % is below 50, so the red bar is the one shown.
        assertEquals(30, ((ProgressBar) v.findViewById(R.id.notif_pb_red)).getProgress());
        assertEquals(View.VISIBLE, v.findViewById(R.id.notif_pb_red).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.notif_pb_orange).getVisibility());
        assertEquals("30%", text(v, R.id.notif_tv_progress));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageatt).getVisibility());

        // Once destroyed, the service no longer refreshes its notification every five minutes.
        running.destroy();
        // The foreground notification is cancelled so only a later refresh could bring it back.
        app().getSystemService(NotificationManager.class).cancel(5214);
        // Waits just past five minutes; nothing reposts it.
        idle(5 * 60 * 1000 + 1000);
        assertNull(nm().getNotification(5214));
    }

    @Test
    public void serviceBarFollowsProgressAndHidesAttention() {
        // The app's settings, with a MoonHelper giving the progress values asked for.
        MoonNotificationsConfig cfg = MoonNotifications.getMoonNotificationsConfig();
        // A one-element array so the lambda reads the value each loop pass sets.
        int[] progress = {50};
        // All settings copied from the app's config except the first flag, false, and the progress
        // source.
        MoonNotifications.init(app(), new MoonNotificationsConfig(false, cfg.getMainActivityClass(), cfg.getAppName(),
                cfg.getChannelDescription(), cfg.getChannelIdEvents(), cfg.getChannelId(), cfg.getChannelIdFirebase(),
                cfg.getChannelIdService(), context -> progress[0]));
        int[] bars = {R.id.notif_pb_red, R.id.notif_pb_orange, R.id.notif_pb_green};

        // Before the referrer is read the flow is soft: no attention image, the plain button text.
        MoonNotifications.updateServiceNotification(app());
        // updateServiceNotification posts under the same id, 5214, that EventService uses.
        View v = show(nm().getNotification(5214).contentView);
        assertEquals(View.GONE, v.findViewById(R.id.imageatt).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.button_shape).getVisibility());
        assertEquals(app().getString(R.string.service_notif_lbutton), text(v, R.id.but));

        hardFlow();
        // Pairs of progress and the index of the bar expected visible: below 50 red (0), 50 to 90
        // orange (1), above 90 green (2); 49/50 and 90/91 pin the thresholds.
        int[][] cases = {{49, 0}, {50, 1}, {90, 1}, {91, 2}, {100, 2}};
        for (int[] c : cases) {
            progress[0] = c[0];
            MoonNotifications.updateServiceNotification(app());
            v = show(nm().getNotification(5214).contentView);
            for (int i = 0; i < 3; i++) {
                assertEquals(c[0] + "%", i == c[1] ? View.VISIBLE : View.GONE, v.findViewById(bars[i]).getVisibility());
            }
            assertEquals(c[0], ((ProgressBar) v.findViewById(bars[c[1]])).getProgress());
            // The attention image and button are hidden only at 100.
            int attention = c[0] == 100 ? View.GONE : View.VISIBLE;
            assertEquals(attention, v.findViewById(R.id.imageatt).getVisibility());
            assertEquals(attention, v.findViewById(R.id.button_shape).getVisibility());
        }
    }

    @Test
    public void promptBelowTwoDenialsThenSettingsDialog() {
        // With notifications off the permission counts as not granted, so MainActivity asks.
        nm().setNotificationsEnabled(false);
        MainActivity first = startMain().get();
        // The splash asks, then the tools menu asks again after one denial.
        for (int denials = 1; denials <= 2; denials++) {
            assertEquals(5315, shadowOf(first).getLastRequestedPermission().requestCode);
            assertArrayEquals(ASKED, shadowOf(first).getLastRequestedPermission().requestedPermissions);
            // -1 is a denial; each one adds to the stored denial count.
            answer(first, -1);
            assertEquals(denials, NotificationUtils.getPermissionNotGranted(app()));
            // After the first denial only, waits up to 10 s in 100 ms steps for the tools menu to
            // ask again.
            for (int i = 0; i < 100 && denials == 1; i++) idle(100);
        }
        // Two denials in the first activity still show no dialog there.
        assertNull(first.getSupportFragmentManager().findFragmentByTag("permission_dialog"));

        // A new start with two denials recorded shows the settings dialog instead of asking.
        ActivityController<MainActivity> secondStart = startMain();
        MainActivity second = secondStart.get();
        for (int i = 0; i < 100; i++) idle(100);
        // No prompt this time, only the dialog.
        assertNull(shadowOf(second).getLastRequestedPermission());
        DialogFragment dialog = (DialogFragment) second.getSupportFragmentManager().findFragmentByTag("permission_dialog");
        String description = text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_description);
        assertTrue(description, description.contains("Easy Helper"));

        // The dialog is rebuilt with its text when the activity is, as on rotation.
        second = secondStart.recreate().get();
        idle(100);
        dialog = (DialogFragment) second.getSupportFragmentManager().findFragmentByTag("permission_dialog");
        description = text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_description);
        assertTrue(description, description.contains("Easy Helper"));

        // A caller's callback runs when the user comes back from the settings page.
        AtomicInteger done = new AtomicInteger();
        MoonNotifications.requestNotificationPermissionWithDialog(second,
                com.caldalix.easyhelper.R.mipmap.ic_launcher, com.caldalix.easyhelper.R.string.app_name, done::incrementAndGet);
        assertEquals(0, done.get());
        // Pausing and resuming stands for leaving to the settings page and coming back; the
        // callback runs once.
        secondStart.pause().resume();
        assertEquals(1, done.get());
    }

    @Test
    public void grantedPermissionStartsTheService() {
        hardFlow();
        nm().setNotificationsEnabled(false);
        MainActivity activity = startMain().get();
        // 0 is a grant: the denial count goes back to 0 and, in the hard flow, EventService
        // starts.
        answer(activity, 0);
        assertEquals(0, NotificationUtils.getPermissionNotGranted(app()));
        assertNotNull(startedService());
    }
}
