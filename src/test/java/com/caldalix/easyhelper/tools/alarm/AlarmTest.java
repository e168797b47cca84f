/*
 * Takes the alarm tool through the app under Robolectric. One test opens the tools menu's first
 * row, adds alarms through the time picker, and checks the list, the saved copy and the
 * AlarmManager schedule. Another switches alarms off and deletes them in edit mode. The last fires
 * a scheduled alarm and follows its notification into AlarmActivity and out through dismiss. The
 * schedule is read from the shadow AlarmManager and filtered to AlarmReceiver intents, and played
 * tones are seen through a ShadowMediaPlayer create listener that is cleared after each test.
 */
package com.caldalix.easyhelper.tools.alarm;

import static com.caldalix.easyhelper.app.menu.ToolsMenuTest.idle;
import static com.caldalix.easyhelper.app.menu.ToolsMenuTest.screen;
import static com.caldalix.easyhelper.app.menu.ToolsMenuTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.alarm.utils.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/** Job 5: the alarm tool, from the tools menu's alarm row to the ringing screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * JUnit builds a new instance for each test, so these fields read the services of the current
     * test's application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void resetMediaPlayer() {
        // ShadowMediaPlayer's create listener is static; clearing it keeps the ringing test's list
        // from collecting players in later tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private MainActivity openAlarmScreen() {
        MainActivity activity = startApp();
        ((ListView) activity.findViewById(R.id.listview)).getChildAt(0).performClick();
        idle(500);
        assertTrue(screen(activity) instanceof AlarmFragment);
        return activity;
    }

    /** Sets the time in the picker that the add button opens, and confirms it. */
    private static void addAlarm(MainActivity activity, int hour, int minute) {
        activity.findViewById(R.id.add_alarm).performClick();
        // The add button opens a TimePickerDialog, which is the newest dialog; its positive button
        // confirms the chosen time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static List<String> listedTimes(MainActivity activity) {
        List<String> times = new ArrayList<>();
        ListView list = activity.findViewById(R.id.list_view);
        // Reads only the rows the ListView has laid out, which covers the two alarms these tests
        // add.
        for (int i = 0; i < list.getChildCount(); i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.alarm_time)).getText().toString());
        }
        return times;
    }

    private static void assertNoAlarmsPanel(MainActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarm_con).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alarm_list_con).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.editMode).getVisibility());
    }

    /** The scheduled alarm's receiver intent carries the id, and it rings once, at hour:minute within the next day. */
    private static int assertScheduledAt(ScheduledAlarm scheduled, int hour, int minute) {
        // RTC_WAKEUP: the trigger is a wall-clock time and wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        long now = System.currentTimeMillis();
        // The next occurrence lies after now and at most a day ahead, so an alarm whose time has
        // already passed today goes to tomorrow.
        assertTrue(scheduled.triggerAtTime > now && scheduled.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // Seconds are zero, so the alarm rings at the start of its minute.
        assertEquals(0, at.get(Calendar.SECOND));
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // Returns the ALARM_ID extra, or -1 if the intent lacks it, so callers can compare ids.
        return intent.getIntExtra("ALARM_ID", -1);
    }

    /** The alarm tool's schedule, apart from the library's own 15-minute alarm; earliest first. */
    private List<ScheduledAlarm> scheduled() {
        List<ScheduledAlarm> tool = new ArrayList<>();
        // Only alarms whose saved intent targets AlarmReceiver are kept.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                tool.add(alarm);
            }
        }
        // sort(null) uses ScheduledAlarm's own ordering.
        tool.sort(null);
        return tool;
    }

    private static int[] inMinutes(int minutes) {
        // Hour and minute of now plus the given minutes on a 24-hour clock; a negative value goes
        // back in time and crosses midnight when needed.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return new int[]{at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
    }

    @Test
    public void addedAlarmsAreListedSavedAndScheduledForTheirNextOccurrence() {
        MainActivity activity = openAlarmScreen();
        assertNoAlarmsPanel(activity);

        int[] later = inMinutes(90);     // still to come: today (or tomorrow after 22:30)
        int[] earlier = inMinutes(-90);  // already gone: tomorrow (or today before 01:30)
        addAlarm(activity, later[0], later[1]);
        addAlarm(activity, earlier[0], earlier[1]);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_list_con).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_alarm_con).getVisibility());
        // The list keeps the order in which alarms were added, later first, and shows times as
        // zero-padded HH:mm, e.g. 7:05 as 07:05.
        List<String> expected = List.of(String.format("%02d:%02d", later[0], later[1]),
                String.format("%02d:%02d", earlier[0], earlier[1]));
        assertEquals(expected, listedTimes(activity));

        List<ScheduledAlarm> scheduled = scheduled();
        assertEquals(2, scheduled.size());
        // Sorted earliest first, the +90 alarm comes first and the −90 one, moved to its next day,
        // comes second.
        int firstId = assertScheduledAt(scheduled.get(0), later[0], later[1]);
        int secondId = assertScheduledAt(scheduled.get(1), earlier[0], earlier[1]);
        assertTrue(firstId != secondId);

        // Saved: a new start of the app lists them again.
        assertEquals(expected, listedTimes(openAlarmScreen()));
    }

    @Test
    public void switchingOffAndDeletingInEditModeCancelTheSchedule() {
        MainActivity activity = openAlarmScreen();
        addAlarm(activity, 7, 5);
        addAlarm(activity, 8, 30);
        ListView list = activity.findViewById(R.id.list_view);

        // Row 0 is 07:05; a newly added alarm starts switched on.
        CompoundButton onOff = list.getChildAt(0).findViewById(R.id.alarm_switch);
        assertTrue(onOff.isChecked());
        // Switching it off cancels its schedule, leaving only the 8:30 alarm, which is expected to
        // carry id 2.
        onOff.performClick();
        assertEquals(1, scheduled().size());
        assertEquals(2, assertScheduledAt(scheduled().get(0), 8, 30));
        // Switching it back on schedules it again.
        onOff.performClick();
        assertEquals(2, scheduled().size());

        // Edit mode turns the mode label to Save and hides each row's switch.
        activity.findViewById(R.id.editMode).performClick();
        idle(100);
        assertEquals("Save", ((TextView) activity.findViewById(R.id.editModeText)).getText().toString());
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.alarm_switch).getVisibility());
        // Deleting 07:05 removes both its row and its schedule; the 8:30 alarm keeps id 2.
        row.findViewById(R.id.delete_alarm).performClick();
        idle(100);
        assertEquals(List.of("08:30"), listedTimes(activity));
        assertEquals(1, scheduled().size());
        assertEquals(2, assertScheduledAt(scheduled().get(0), 8, 30));

        // Deleting the last alarm brings back the empty panel and leaves nothing scheduled.
        list.getChildAt(0).findViewById(R.id.delete_alarm).performClick();
        idle(100);
        assertNoAlarmsPanel(activity);
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void aRingingAlarmOpensAlarmActivityWhoseDismissStopsIt() throws Exception {
        // The device's media decoder: the raw tone is a playable source of 2 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // MediaInfo(2000, 0) gives the tone a 2000 ms duration with no preparation delay. Every
        // MediaPlayer created from here on is collected, so the alarm's player can be found.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        MainActivity activity = openAlarmScreen();
        addAlarm(activity, 7, 5);
        ScheduledAlarm scheduled = scheduled().get(0);
        // fireAlarm sends the alarm's PendingIntent as AlarmManager would at its trigger time,
        // which reaches AlarmReceiver.
        alarms.fireAlarm(scheduled);
        idle(100);

        // One notification on alarm_channel; its full-screen intent opens AlarmActivity for alarm
        // id 1, the first alarm added.
        assertEquals(1, alarmNotifications().size());
        Notification notification = alarmNotifications().get(0);
        assertEquals("alarm_channel", notification.getChannelId());
        Intent open = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("ALARM_ID", -1));

        // The activity is built from that intent as the system would launch it, and setup runs it
        // to resumed.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        // The message shows hour and minute without padding, so 7 and 5 read 7:5.
        assertEquals("Alarm for 7:5", ((TextView) alarm.findViewById(R.id.alarmMessage)).getText().toString());
        // The newest player is the one AlarmActivity made; it plays and loops until dismissed.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Dismiss stops and releases the player (state END), removes the notification and finishes
        // the activity.
        alarm.findViewById(R.id.dismissButton).performClick();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertEquals(0, alarmNotifications().size());
        assertTrue(alarm.isFinishing());

        // It rang once: it is now off, so the same trigger again posts nothing.
        scheduled.operation.send();
        // idle runs the receiver's work before the count is checked.
        idle(100);
        assertEquals(0, alarmNotifications().size());
    }

    /**
     * The notifications on the alarm's channel; Play services may post a notice of its own at any
     * time when Firebase finds it missing.
     */
    private List<Notification> alarmNotifications() {
        // Filtering by channel keeps other notifications out of the counts above.
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "alarm_channel".equals(n.getChannelId()))
                .collect(Collectors.toList());
    }
}
