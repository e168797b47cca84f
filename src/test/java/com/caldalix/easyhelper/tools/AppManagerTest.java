/*
 * Tests the app manager screen against packages added to Robolectric's package manager. Each
 * package has a real temporary file whose length stands for the APK size. openAppManager reaches
 * the screen as a user would, through the splash, the tools menu and its second row, then waits
 * for the background load by polling the progress bar with real sleeps and looper idling. Rows are
 * read as "name|size" strings from the RecyclerView. The tests check which apps are listed and in
 * what order, how sizes are formatted, the uninstall intent, how RESULT_CANCELED and RESULT_OK
 * change the list, and the notice shown when only system apps are installed.
 */
package com.caldalix.easyhelper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.appmanager.AppManagerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** App manager (job 6), opened from the tools menu, over apps installed as a device holds them. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * A fresh folder for each test, deleted afterwards, holding the fake APK files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    /** Installs an app whose APK file has the given length. */
    private void install(String pkg, CharSequence label, long apkSize, boolean system) throws Exception {
        // setLength gives the file an exact length without writing data, so the size shown comes
        // only from apkSize.
        File apk = tmp.newFile(pkg + ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(apkSize);
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // nonLocalizedLabel is returned as the label without any resource lookup, which lets a
        // styled CharSequence through.
        ai.nonLocalizedLabel = label;
        // Both source paths point at the file, so the size matches whichever path the screen
        // reads.
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM marks the system app that the screen leaves out.
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Integer division drops the remainder: 150 runs one 100 ms slice, and anything under 100 runs
     * none.
     */
    private static void idle(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the app as a user does, through the splash to the tools menu, and taps the app manager. */
    private View openAppManager() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 4 s takes the app past the splash to the tools menu.
        idle(4000);
        ListView menu = activity.findViewById(R.id.listview);
        // The second row of the tools menu is the app manager.
        menu.getChildAt(1).performClick();
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof AppManagerFragment);
        // The root view lets the progress bar and notice be looked up across the whole window.
        View screen = activity.findViewById(R.id.app_manager_list).getRootView();
        // The apps are read on a background thread; wait for the list to arrive.
        for (int i = 0; i < 300 && screen.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(100);
        }
        // If the wait ran out with the list still loading, the test fails here.
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        return screen;
    }

    /** The rows on screen as "name|size". */
    private static List<String> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.app_manager_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on every row being bound; a row not laid out would have no view holder.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.size)).getText());
        }
        return rows;
    }

    @Test
    public void listsUserAppsLargestFirstAndUninstallResultDecidesTheRow() throws Exception {
        // The sizes show the units are 1024-based: 2048 bytes is "2.00 KB" and 1536 × 1024 bytes
        // is "1.50 MB", always with two decimals.
        install("com.example.small", "Small", 2048, false);
        install("com.example.big", "Big", 50L * 1024 * 1024, false);
        install("com.android.system", "System", 100L * 1024 * 1024, true);
        // A label may be styled text rather than a String.
        SpannableString mid = new SpannableString("Mid");
        // The bold span covers all three characters, so the label is a SpannableString rather than
        // a String.
        mid.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        install("com.example.mid", mid, 1536 * 1024, false);

        View screen = openAppManager();
        assertEquals(View.GONE, screen.findViewById(R.id.app_manager_notice).getVisibility());
        // Neither the system app nor this app itself is listed.
        assertEquals(List.of("Big|50.00 MB", "Mid|1.50 MB", "Small|2.00 KB"), rows(screen));

        RecyclerView list = screen.findViewById(R.id.app_manager_list);
        ShadowActivity shadow = shadowOf(activity);

        // Remove opens the system uninstaller for that package; a cancel keeps the row.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove_app).performClick();
        // Remove starts an activity for a result, and the intent it used is read back from the
        // shadow.
        Intent uninstall = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mid", uninstall.getDataString());
        // EXTRA_RETURN_RESULT asks the uninstaller to report back, which is what lets the result
        // decide the row.
        assertTrue(uninstall.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        // A cancel is delivered and the list is read again; all three rows remain.
        shadow.receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        idle(200);
        assertEquals(List.of("Big|50.00 MB", "Mid|1.50 MB", "Small|2.00 KB"), rows(screen));

        // The user confirms: the system removes the app and answers RESULT_OK; the row goes.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove_app).performClick();
        uninstall = shadow.getNextStartedActivityForResult().intent;
        // The package is removed before RESULT_OK arrives, the same order as on a device.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.mid");
        shadow.receiveResult(uninstall, Activity.RESULT_OK, null);
        idle(200);
        assertEquals(List.of("Big|50.00 MB", "Small|2.00 KB"), rows(screen));
    }

    @Test
    public void onlySystemAppsShowsTheNotice() throws Exception {
        // Only a system app is installed, so no row is listed and the notice shows instead.
        install("com.android.system", "System", 4096, true);

        View screen = openAppManager();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_manager_notice).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.app_manager_list)).getAdapter().getItemCount());
    }
}
