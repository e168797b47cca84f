/*
 * Drives the flow screens of MainActivity with a paid install referrer, so the start takes the
 * hard flow into MainMenu. Progress is seeded through FuncWorker before the activity is built. The
 * main looper is then advanced in 100 ms slices so that timed delays and animations fire, and
 * screens are told apart by the fragment class in fragment_container and read through view ids.
 * The tests cover the menu's health display and pulse, a run through FuncStart, FuncSplash and
 * FuncStepDone, and the return to the menu after the tenth step.
 */
package com.caldalix.easyhelper.app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caldalix.easyhelper.HostApp;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.functions.FuncSplash;
import com.caldalix.easyhelper.app.flow.functions.FuncStart;
import com.caldalix.easyhelper.app.flow.functions.FuncStepDone;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The flow menu and the function runs, through MainActivity started in the hard flow.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * The referrer must be set before startWithSteps builds the activity, because the start reads
     * it then.
     */
    @Before
    public void hardFlow() {
        HostApp.referrer = "utm_source=ads&utm_medium=cpc";
    }

    /**
     * Puts back the organic referrer. Un-pauses ShadowChoreographer, which is set through a static
     * method, so later tests get normal frames.
     */
    @After
    public void restore() {
        HostApp.referrer = "utm_source=google-play&utm_medium=organic";
        ShadowChoreographer.setPaused(false);
    }

    /** Stores the steps done per function (menu order), as finished steps just now; then starts the app. */
    private void startWithSteps(int... steps) {
        // With no arguments nothing is stored and every function starts at 0. With fewer values
        // than functions, only the first ones in menu order are set.
        FuncWorker worker = new FuncWorker(app);
        for (int i = 0; i < steps.length; i++) {
            Func func = worker.getFuncs().get(i);
            func.setStepsCompleted(steps[i]);
            worker.saveFunc(func);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(6000); // splash (3 s at least), then the health bar's 2 s animation
        assertTrue(MoonInstallReferrer.isFlowHard(app));
        assertScreen(MainMenu.class);
    }

    /**
     * Moves the clock in 100 ms slices, so the time is rounded up to a multiple of 100: 250 runs
     * slices at 0, 100 and 200, which is 300 ms.
     */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private void assertScreen(Class<?> fragment) {
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /**
     * Child i of the function list is the i-th function in menu order, the same order as
     * FuncWorker.getFuncs().
     */
    private View row(int i) {
        return ((ViewGroup) screen().findViewById(R.id.funcs_list)).getChildAt(i);
    }

    private void tap(View view) {
        // performClick returns true only if a click listener ran, so a view with no action fails
        // here. The 300 ms then let the screen change settle.
        assertTrue(view.performClick());
        idle(300);
    }

    /**
     * Compares fill colours instead of drawable objects, because the bar's drawable and one
     * freshly loaded from resources are separate instances. Goes down the path LayerDrawable,
     * progress layer, ClipDrawable, GradientDrawable.
     */
    private static int barColour(Drawable bar) {
        Drawable clip = ((LayerDrawable) bar).findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) ((ClipDrawable) clip).getDrawable()).getColor().getDefaultColor();
    }

    private void assertHealth(String percent, int colour, int hint) {
        assertEquals(percent, text(R.id.tv_health_percent));
        ProgressBar bar = screen().findViewById(R.id.health_bar);
        // The bar's value must match the number in the text: "50%" must give progress 50.
        assertEquals(Integer.parseInt(percent.replace("%", "")), bar.getProgress());
        assertEquals(barColour(ContextCompat.getDrawable(app, colour)), barColour(bar.getProgressDrawable()));
        assertEquals(app.getString(hint), text(R.id.tv_health_hint));
    }

    @Test
    public void menuShowsHealthAndFunctionsAndPulsesFirstUnfinished() {
        // Phone Boost finished and CPU Cooler at 5 of 10, so CPU Cooler is the first unfinished
        // function.
        startWithSteps(10, 5);

        // 20 + 15 * 80 / 40 = 50: orange, second hint.
        assertHealth("50%", R.drawable.main_progress_orange, R.string.hf_health_hint_2);
        String[] titles = {"Phone Boost", "CPU Cooler", "Cache Cleaner", "Battery Saver"};
        String[] steps = {"10/10", "5/10", "0/10", "0/10"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.func_title)).getText().toString());
            assertEquals(app.getString(R.string.hf_steps_finished, steps[i]),
                    ((TextView) row(i).findViewById(R.id.func_steps)).getText().toString());
        }

        // Back from the tools menu, the pulse is caught half way: frames only as the clock moves
        // (Robolectric plays an infinite animator once). The CPU row only.
        tap(screen().findViewById(R.id.tools_button));
        assertScreen(MainMenuFragment.class);
        ShadowChoreographer.setPaused(true);
        screen().findViewById(R.id.home_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(MainMenu.class);
        // 15 slices of 20 ms cover 300 ms of frames, enough to catch the pulse part way, with the
        // scale above 1.05.
        for (int t = 0; t < 300; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(row(1).getScaleX() > 1.05f);
        // Rows 0, 2 and 3 stay at scale 1: the finished row and the unfinished rows after the
        // first one do not pulse.
        for (int i : new int[] {0, 2, 3}) {
            assertEquals(1f, row(i).getScaleX(), 0f);
        }

        // Tapping the row opens FuncStart for that function, with its prefix passed in the
        // arguments.
        tap(row(1));
        assertScreen(FuncStart.class);
        assertEquals("cpu", activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).requireArguments().getString("prefix"));
    }

    @Test
    public void functionRunsStepByStepThroughTheScreens() {
        // Lets the service notification be posted, so its text can be read at the end of the test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // No steps stored: 20%, the red bar and the first hint.
        startWithSteps();
        assertHealth("20%", R.drawable.main_progress_red, R.string.hf_health_hint_1);
        // From here on frames run only as the clock moves: the splash's endless animations would
        // otherwise push the clock past the times asked for.
        ShadowChoreographer.setPaused(true);

        tap(row(0));
        assertScreen(FuncStart.class);
        assertEquals("Phone Boost", text(R.id.headerTitle));
        // The start screen lists one row per item of the function's start string array.
        assertEquals(app.getResources().getStringArray(R.array.phone_optimization_start).length,
                ((ListView) screen().findViewById(R.id.listView)).getAdapter().getCount());

        // Start leads to FuncSplash, titled with the step about to run.
        tap(screen().findViewById(R.id.start));
        String[] step1 = app.getResources().getStringArray(R.array.phone_optimization_step_1);
        for (int step = 1; step <= 2; step++) {
            assertScreen(FuncSplash.class);
            assertEquals(app.getString(R.string.hf_steps_executing, step + "/10"), text(R.id.headerTitle));
            if (step == 1) {
                // The third line of the splash shows the third string of that function's step-1
                // array.
                assertEquals(step1[2], text(R.id.text_step_3));
            }
            idle(10000); // ticks at 3.3, 6.6 and 9.9 s, the move at about 10.65 s
            assertScreen(FuncSplash.class);
            // Only after about 11 s in all does the step-done screen replace the splash.
            idle(1000);
            assertScreen(FuncStepDone.class);
            assertEquals(app.getString(R.string.hf_steps_finished, step + "/10"), text(R.id.tv_progress));
            assertEquals(app.getString(R.string.hf_steps_next), text(R.id.next_step));
            // The step is already stored by the time the done screen shows.
            assertEquals(step, new FuncWorker(app).getFuncByPrefix("phone_optimization").getStepsCompleted());
            // The next-step button runs the following step's splash, which the loop's next pass
            // checks.
            tap(screen().findViewById(R.id.next_step));
        }

        // The service notification follows: 20 + 2 * 80 / 40 = 24.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 5214 is the service notification. Its remote view is inflated into a
        // throwaway parent so its text can be read.
        View notification = shadowOf(nm).getNotification(5214).contentView.apply(app, new FrameLayout(app));
        assertEquals("24%", ((TextView) notification.findViewById(com.caldalix.mylib.R.id.notif_tv_progress)).getText().toString());
    }

    @Test
    public void lastStepReturnsToMenuAndFinishedFunctionNoLongerRuns() {
        // With 9 of 10 done, one run reaches the last step.
        startWithSteps(9);
        tap(row(0));
        tap(screen().findViewById(R.id.start));
        assertEquals(app.getString(R.string.hf_steps_executing, "10/10"), text(R.id.headerTitle));
        // 11 s covers the three ticks and the move to the done screen at about 10.65 s.
        idle(11000);
        assertScreen(FuncStepDone.class);
        assertEquals(app.getString(R.string.hf_steps_finished, "10/10"), text(R.id.tv_progress));
        // On the last step the button reads as completed instead of next.
        assertEquals(app.getString(R.string.hf_steps_completed), text(R.id.next_step));

        tap(screen().findViewById(R.id.next_step));
        // The button now leads to the menu, and 2.5 s covers the health bar's 2 s animation.
        idle(2500); // the bar's 2 s animation
        assertScreen(MainMenu.class);
        // 20 + 10 * 80 / 40 = 40: still red, the hint moves on.
        assertHealth("40%", R.drawable.main_progress_red, R.string.hf_health_hint_2);
        assertEquals(app.getString(R.string.hf_steps_finished, "10/10"),
                ((TextView) row(0).findViewById(R.id.func_steps)).getText().toString());

        // A finished function still opens its start screen, but its splash goes back to the menu.
        tap(row(0));
        assertScreen(FuncStart.class);
        tap(screen().findViewById(R.id.start));
        // Start on a finished function goes straight back to the menu, and the count stays at 10.
        assertScreen(MainMenu.class);
        assertEquals(10, new FuncWorker(app).getFuncByPrefix("phone_optimization").getStepsCompleted());
    }
}
