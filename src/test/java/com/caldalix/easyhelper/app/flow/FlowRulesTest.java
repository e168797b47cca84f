/*
 * Checks the progress rules behind the flow menu by calling FuncWorker and DeviceHealth directly,
 * with no activity started. Progress is written with saveFunc and read back through a new
 * FuncWorker each time, so each check goes through the stored preferences rather than a worker's
 * in-memory list. Completion times are aged by writing into the same preferences file. The second
 * test drives a DeviceHealth over plain views and three drawables that can be told apart, and
 * checks the colour, percentage and hint at each bound.
 */
package com.caldalix.easyhelper.app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.utils.DeviceHealth;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the flow: stored progress, the 12-hour reset, the total, the health bounds.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {

    /**
     * An hour in milliseconds, used to put completion times just before, on and past the 12-hour
     * mark.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new worker on each call, so the count is what storage gives a fresh load, with the 12-hour
     * reset applied.
     */
    private int steps(String prefix) {
        return new FuncWorker(app).getFuncByPrefix(prefix).getStepsCompleted();
    }

    /** Ages the completion time FuncWorkerStorage keeps for the function. */
    private void finishedAgo(String prefix, long ms) {
        // Mode 0 is MODE_PRIVATE. commit() writes before returning, so the next FuncWorker built
        // reads the aged time.
        app.getSharedPreferences("func_worker_prefs", 0).edit()
                .putLong(prefix + "_completed_timestamp", System.currentTimeMillis() - ms).commit();
    }

    @Test
    public void progressSurvivesANewWorkerAndAFinishedFunctionResetsAfter12Hours() {
        FuncWorker worker = new FuncWorker(app);
        // An untouched worker already reports 20: the floor before any step is done.
        assertEquals(20, worker.getTotalProgress());
        // Steps per function in menu order: the first is finished (10 of 10), the second is part
        // done.
        int[] done = {10, 3, 0, 0};
        for (int i = 0; i < 4; i++) {
            Func func = worker.getFuncs().get(i);
            func.setStepsCompleted(done[i]);
            worker.saveFunc(func);
        }
        assertEquals(10, steps("phone_optimization"));
        assertEquals(3, steps("cpu"));
        // 13 steps in all over 4 × 10 = 40 possible: 20 + 13 × 80 / 40 = 20 + 26 = 46.
        assertEquals(20 + 13 * 80 / 40, new FuncWorker(app).getTotalProgress());

        // One minute short of 12 hours: no reset yet.
        finishedAgo("phone_optimization", 12 * HOUR - 60_000);
        finishedAgo("cpu", 13 * HOUR);
        assertEquals(10, steps("phone_optimization"));
        assertEquals(3, steps("cpu")); // unfinished progress is kept however old

        // Exactly 12 hours already resets, so the bound is inclusive.
        finishedAgo("phone_optimization", 12 * HOUR);
        assertEquals(0, steps("phone_optimization"));
        // The reset clears the stored completion time to 0 as well as the step count.
        assertEquals(0L, new FuncWorker(app).getFuncByPrefix("phone_optimization").getCompleteTimestamp());

        // All 40 steps done gives 20 + 40 × 80 / 40 = 100. saveFunc overwrites the reset first
        // function too.
        for (Func func : worker.getFuncs()) {
            func.setStepsCompleted(10);
            worker.saveFunc(func);
        }
        assertEquals(100, new FuncWorker(app).getTotalProgress());
    }

    @Test
    public void healthColoursAndHintsFollowTheirBounds() {
        // The horizontal style gives the bar a determinate progress and a progress drawable to
        // swap.
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        TextView percent = new TextView(app);
        TextView hint = new TextView(app);
        hint.setText("first");
        // Three different colours give three separate objects, so assertSame shows which one the
        // bar was given.
        Drawable red = new ColorDrawable(1), orange = new ColorDrawable(2), green = new ColorDrawable(3);
        DeviceHealth health = new DeviceHealth(bar, percent, hint, red, orange, green);

        // Pairs on each side of the colour bounds: red below 50, orange from 50 to 90, green above
        // 90.
        int[] values = {49, 50, 90, 91};
        Drawable[] colours = {red, orange, orange, green};
        for (int i = 0; i < values.length; i++) {
            health.setProgress(values[i]);
            assertSame("at " + values[i], colours[i], bar.getProgressDrawable());
            assertEquals(values[i], bar.getProgress());
            assertEquals(values[i] + "%", percent.getText().toString());
        }

        // Below 40 the hint keeps what it had.
        int[] bounds = {39, 40, 59, 60, 79, 80};
        String[] hints = {"first", app.getString(R.string.hf_health_hint_2), app.getString(R.string.hf_health_hint_2),
                app.getString(R.string.hf_health_hint_3), app.getString(R.string.hf_health_hint_3),
                app.getString(R.string.hf_health_hint_4)};
        // The first loop has already set hints for 50 and above, so the text is put back to see
        // that 39 leaves it alone.
        hint.setText("first");
        for (int i = 0; i < bounds.length; i++) {
            health.setProgress(bounds[i]);
            assertEquals("at " + bounds[i], hints[i], hint.getText().toString());
        }

        // Going down is shown at once, without the upward animation.
        health.increaseProgressTo(30);
        // 30 is below 50, so the colour drops to red with the value.
        assertEquals(30, bar.getProgress());
        assertSame(red, bar.getProgressDrawable());
    }
}
