/*
 * Fires the alarm init scheduled at chosen local times and checks TaskWorker's two daily pushes
 * through the pushTask1 and pushTask2 timestamps in the library's preferences. A task is due once
 * its slot has passed today and its last run is more than 23 hours old. One alarm run posts at
 * most one push; with notifications off or MainActivity on screen nothing is posted, though a due
 * task is still recorded.
 */
package com.caldalix.mylib.notifications;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Job 9: the scheduled pushes of TaskWorker (10:13:10 and 20:07:33), run by the alarm init set. */
@RunWith(RobolectricTestRunner.class)
public class TaskWorkerTest extends NotificationTestBase {

    private static final long HOUR = 3_600_000L;

    private static SharedPreferences prefs() { return NotificationUtils.getDefaultSharedPreferences(app()); }

    @Test
    public void oneRunSendsOnePushAndRecordsTheOtherTask() {
        // 20:08 is past both slots.
        localTime(20, 8, 0);
        fireAlarm();
        // Both tasks are due: the first gets its (not ongoing) push, the second is only recorded.
        assertEquals(0, onlyPush().flags & Notification.FLAG_ONGOING_EVENT);
        Calendar slot = Calendar.getInstance();
        slot.set(Calendar.HOUR_OF_DAY, 20);
        slot.set(Calendar.MINUTE, 7);
        slot.set(Calendar.SECOND, 33);
        // Compared in whole seconds, because the Calendar keeps the current milliseconds;
        // pushTask2 holds the slot time, not the time of the run.
        assertEquals(slot.getTimeInMillis() / 1000, prefs().getLong("pushTask2", -1) / 1000);

        app().getSystemService(NotificationManager.class).cancelAll();
        // A second run right after finds both tasks recorded and posts nothing.
        fireAlarm();
        assertEquals(0, posted().size());
    }

    @Test
    public void skipsTasksNotDueOrDoneWithin23Hours() {
        // 40 s before the 10:13:10 slot: not due, and nothing is recorded.
        localTime(10, 12, 30);
        fireAlarm();
        assertEquals(0, posted().size());
        assertFalse(prefs().contains("pushTask1"));

        localTime(10, 14, 0);
        long now = System.currentTimeMillis();
        // Last run 23 h minus a minute ago: still too recent.
        prefs().edit().putLong("pushTask1", now - 23 * HOUR + 60_000).commit();
        fireAlarm();
        assertEquals(0, posted().size());
        // 23 h plus a minute ago: due again.
        prefs().edit().putLong("pushTask1", now - 23 * HOUR - 60_000).commit();
        fireAlarm();
        onlyPush();
    }

    @Test
    public void noPushWhileNotificationsOffOrAppVisible() {
        localTime(10, 14, 0);
        nm().setNotificationsEnabled(false);
        fireAlarm();
        assertEquals(0, posted().size());

        nm().setNotificationsEnabled(true);
        localTime(20, 8, 0);
        // A resumed MainActivity keeps the push from being posted.
        startMain();
        fireAlarm();
        assertEquals(0, posted().size());
        // Recorded even though no push was posted.
        assertTrue(prefs().contains("pushTask2"));
    }
}
