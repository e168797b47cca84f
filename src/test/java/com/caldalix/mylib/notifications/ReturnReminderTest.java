/*
 * Drives MainActivity's lifecycle and the looper clock to check the reminder posted two minutes
 * after the activity stops. It covers the reminder being cancelled by coming back sooner, its
 * limit of two a day, its absence in the soft flow, and the pause while the screen is off until
 * ACTION_USER_PRESENT. assertReminder checks and clears the single push so each pass starts with
 * none posted.
 */
package com.caldalix.mylib.notifications;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.mylib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 11, and the screen events of job 10: the reminder two minutes after MainActivity stops. */
@RunWith(RobolectricTestRunner.class)
public class ReturnReminderTest extends NotificationTestBase {

    private static void assertReminder() {
        Notification reminder = onlyPush();
        String title = app().getString(R.string.reminder_title);
        assertEquals(title, text(show(reminder.contentView), R.id.notifyTitle));
        assertEquals(title, text(show(reminder.headsUpContentView), R.id.big_title));
        // Cleared so the next onlyPush counts only a newly posted reminder.
        app().getSystemService(NotificationManager.class).cancelAll();
    }

    @Test
    public void remindsTwoMinutesAfterStopAtMostTwiceADay() {
        hardFlow();
        ActivityController<MainActivity> main = startMain();
        main.pause().stop();
        idle(60_000);
        // Back after one minute, and then two more minutes pass with nothing sent.
        main.restart().resume(); // back within two minutes: nothing is sent
        idle(120_000);
        assertEquals(0, posted().size());

        // The first two stops each give a reminder; the third gives none.
        for (int i = 0; i < 3; i++) {
            main.pause().stop();
            idle(119_000);
            assertEquals(0, posted().size());
            // Nothing at 119 s, the reminder at 120 s.
            idle(1_000);
            if (i < 2) assertReminder();
            else assertEquals(0, posted().size());
            main.restart().resume();
        }
    }

    @Test
    public void noReminderInSoftFlow() {
        startMain().pause().stop();
        idle(121_000);
        assertEquals(0, posted().size());
    }

    @Test
    public void screenOffStopsAndUserPresentResumesTheReminder() {
        hardFlow();
        ActivityController<MainActivity> main = startMain();
        main.pause().stop();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // With the screen off, nothing comes even past two minutes.
        idle(121_000);
        assertEquals(0, posted().size());

        main.restart().resume();
        main.pause().stop();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(30_000);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        // By 121 s after the stop, 91 s after the user is back, the reminder is there.
        idle(91_000);
        assertReminder();
    }
}
