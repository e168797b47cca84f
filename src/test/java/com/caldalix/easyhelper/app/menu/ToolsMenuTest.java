/*
 * Checks the tools menu that the splash leads to. The screen qualifier is large enough for all
 * four rows to be laid out as ListView children. The public static helpers build MainActivity
 * through setup, advance the main looper in 100 ms slices and read the fragment in
 * fragment_container, so other tests can call them too. The organic test opens each row's tool
 * screen and puts the menu back with setFragment. The hard-flow test checks the bottom bar and its
 * home button.
 */
package com.caldalix.easyhelper.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldalix.easyhelper.HostApp;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.tools.alarm.AlarmFragment;
import com.caldalix.easyhelper.tools.appmanager.AppManagerFragment;
import com.caldalix.easyhelper.tools.bigfiles.BigFilesStartFragment;
import com.caldalix.easyhelper.tools.organizer.PhotoStartFragment;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 4: the tools menu as the splash leads to it, on a phone-sized screen that shows its four rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ToolsMenuTest {

    /**
     * The default referrer, put back after each test.
     */
    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";

    /**
     * HostApp.referrer is static, so the hard-flow test's value would reach later tests if it were
     * not reset here.
     */
    @After
    public void restoreReferrer() {
        HostApp.referrer = ORGANIC;
    }

    /** Starts the app as the launcher does and lets the splash end (~3.5 s and the next screen's animations). */
    public static MainActivity startApp() {
        // setup() takes the activity through create, start and resume; the following idle runs the
        // splash to its end.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(6000);
        return activity;
    }

    /**
     * Moves the clock in 100 ms slices; a time that is not a multiple of 100 is rounded up.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Returns null when nothing is in the container yet.
     */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void listsTheFourToolsAndEachRowOpensItsScreen() {
        MainActivity activity = startApp();
        assertTrue(screen(activity) instanceof MainMenuFragment);
        // In the organic flow the bottom bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());

        String[] titles = {"Alarm clock", "App manager", "Photo organizer", "Big files"};
        Class<?>[] screens = {AlarmFragment.class, AppManagerFragment.class,
                PhotoStartFragment.class, BigFilesStartFragment.class};
        for (int i = 0; i < titles.length; i++) {
            // The list is looked up again on each pass, since each pass ends by setting the menu
            // screen anew.
            ListView list = activity.findViewById(R.id.listview);
            assertEquals(4, list.getAdapter().getCount());
            // getChildAt(i) finds row i only because the qualifier's screen height lays out all
            // four rows.
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.menu_subtitle)).getText().length() > 0);
            assertNotNull(((ImageView) row.findViewById(R.id.menu_icon)).getDrawable());

            row.performClick();
            idle(500);
            // The title is the failure message, naming the row whose screen did not match.
            assertEquals(titles[i], screens[i], screen(activity).getClass());

            // Goes back to the menu directly instead of through back, so every row starts from the
            // same screen.
            activity.setFragment(new FragmentRequest(MainMenuFragment.class));
            idle(500);
        }
    }

    @Test
    public void hardFlowShowsTheBottomBarWhoseHomeLeadsToTheFlowMenu() {
        // A paid referrer makes the start take the hard flow. It is set before startApp reads it.
        HostApp.referrer = "utm_source=ads&utm_medium=cpc";
        MainActivity activity = startApp();
        assertTrue(MoonInstallReferrer.isFlowHard(RuntimeEnvironment.getApplication()));
        assertTrue(screen(activity) instanceof MainMenu);

        activity.findViewById(R.id.tools_button).performClick();
        idle(500);
        assertTrue(screen(activity) instanceof MainMenuFragment);
        // In the hard flow the tools menu shows the bottom bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());

        // Home on the bottom bar leads back to the flow menu.
        activity.findViewById(R.id.home_button).performClick();
        idle(500);
        assertTrue(screen(activity) instanceof MainMenu);
    }
}
