/*
 * Drives the big-files tool end to end under Robolectric. Before each test, a DeviceMedia provider
 * is registered for the MediaStore authority and filled with the 25 MEDIA rows. Each test then
 * starts the app and taps through the tools menu to the tool. The tests check the permission
 * panel, the largest-first list of 20 rows, the preview popup and the deletion flow. DeviceMedia
 * keeps its latest instance in a static field and the URIs of the latest delete request in asked.
 * This lets the deletion test read the request back, then act out the system's confirmation by
 * deleting from the store and answering the activity result.
 */
package com.caldalix.easyhelper.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.bigfiles.BigFilesDeletingFragment;
import com.caldalix.easyhelper.tools.bigfiles.BigFilesShowFragment;
import com.caldalix.easyhelper.tools.bigfiles.BigFilesStartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Big files (job 7), opened from the tools menu, over media files the device's MediaStore holds. */
@RunWith(RobolectricTestRunner.class)
public class BigFilesTest {

    /** The device's media: name, size, and the size text its row shows (null: not among the 20 largest). */
    private static final Object[][] MEDIA = {
            {"holiday.mp4", 3221225472L, "3.00 GB"}, {"beach.jpg", 52428800L, "50.00 MB"},
            {"tiny.jpg", 10L, null}, {"concert.mp4", 1073741824L, "1024.00 MB"},
            {"clip1.mp4", 31457280L, "30.00 MB"}, {"pano.jpg", 15728640L, "15.00 MB"},
            {"clip2.mp4", 10485760L, "10.00 MB"}, {"small1.jpg", 1000L, null},
            {"raw1.jpg", 8388608L, "8.00 MB"}, {"raw2.jpg", 7340032L, "7.00 MB"},
            {"clip3.mp4", 6291456L, "6.00 MB"}, {"small2.mp4", 900L, null},
            {"photo1.jpg", 5242880L, "5.00 MB"}, {"photo2.jpg", 4194304L, "4.00 MB"},
            {"clip4.mp4", 3145728L, "3.00 MB"}, {"photo3.jpg", 2621440L, "2.50 MB"},
            {"small3.jpg", 800L, null}, {"photo4.jpg", 2097152L, "2.00 MB"},
            {"clip5.mp4", 1572864L, "1.50 MB"}, {"photo5.jpg", 1048577L, "1.00 MB"},
            {"photo6.jpg", 1048576L, "1024.00 KB"}, {"small4.mp4", 700L, null},
            {"gif.mp4", 1536L, "1.50 KB"}, {"icon1.jpg", 1025L, "1.00 KB"}, {"icon2.jpg", 1024L, "1024.00 B"},
    };
    /**
     * Both read permissions are requested together and in this order; the first test compares the
     * requested array with this one element by element.
     */
    private static final String[] MEDIA_PERMISSIONS =
            {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * The device's MediaStore: Robolectric's FakeMediaProvider, answering the delete request as the
     * system's MediaProvider does (a PendingIntent for its confirmation screen).
     */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Set in onCreate so a test can reach the instance Robolectric created for the MediaStore
         * authority; each test's setup registers a new provider, which replaces it.
         */
        static DeviceMedia current;
        /**
         * Holds every inserted row; the overrides below forward to it, and the deletion test
         * deletes from it directly to act out the confirmed system dialog.
         */
        final FakeMediaProvider store = new FakeMediaProvider();
        /** The uris of the last delete request. */
        List<Uri> asked;

        /**
         * Runs when setupContentProvider registers this provider; the fake is given this
         * provider's context before any insert reaches it.
         */
        @Override public boolean onCreate() {
            current = this;
            store.attachInfo(getContext(), null);
            return true;
        }
        /**
         * Narrows a collection query to its own MIME kind before handing it to the fake, so the
         * Images and Video collections each return their own kind and not both.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The fake keeps all media in one table; a collection lists only its own kind.
            String kind = u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? "image/%"
                    : u.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? "video/%" : null;
            // For the Images collection, a caller selection such as size > ? becomes mime_type
            // LIKE 'image/%' AND (size > ?). The parentheses keep an OR inside the caller's
            // selection from widening past the kind filter. Any other uri, such as a single
            // item's, goes through unchanged.
            if (kind != null) s = "mime_type LIKE '" + kind + "'" + (s == null ? "" : " AND (" + s + ")");
            return store.query(u, p, s, a, o);
        }
        @Override public String getType(Uri u) { return store.getType(u); }
        @Override public Uri insert(Uri u, ContentValues v) { return store.insert(u, v); }
        /**
         * A plain delete goes straight to the store; the app's request for a user-confirmed delete
         * arrives through call instead.
         */
        @Override public int delete(Uri u, String s, String[] a) { return store.delete(u, s, a); }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return store.update(u, v, s, a); }

        /**
         * Answers the app's delete-request call as the system does. It checks the method name,
         * records the URIs from the clip and returns a PendingIntent under "result". Nothing is
         * deleted here, so the rows stay until the test confirms.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            assertEquals("create_delete_request", method);
            ClipData clip = extras.getParcelable("clip_data");
            // A fresh list per request, so asked holds just the latest request's URIs.
            asked = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) asked.add(clip.getItemAt(i).getUri());
            Bundle result = new Bundle();
            // The app launches this PendingIntent for a result; the deletion test answers that
            // launch itself through callOnActivityResult.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("confirm.delete"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    /**
     * Kept so a test can pause and resume the activity, as a system dialog covering it would.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void putMediaOnTheDevice() {
        // Registers DeviceMedia under MediaStore.AUTHORITY so the app's resolver calls reach it.
        // Names ending in .jpg go to the Images collection and the rest to Video, matching the
        // Image or Video type the first test expects from each extension.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        for (Object[] m : MEDIA) {
            String name = (String) m[0];
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.SIZE, (Long) m[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(name.endsWith(".jpg")
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Advances the main looper in 100 ms steps, so delayed posts run in time order. The time is
     * floored to whole steps: idle(250) moves 200 ms, and anything under 100 moves nothing.
     */
    private static void idle(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The fragment now in the activity's container, used to tell which screen is showing.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Starts the app as a user does, through the splash to the tools menu, and taps Big files. */
    private void openBigFiles() {
        // setup() takes the activity through create, start and resume; the 4 s idle lets the
        // splash hand over to the tools menu.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(4000);
        ListView menu = activity.findViewById(R.id.listview);
        // Row 3 is the Big files entry, and setSelection scrolls it into view. ListView children
        // are only the rows on screen, so the child index is the position minus the first visible
        // position: 3 − 1 = 2 when one row has scrolled off.
        menu.setSelection(3);
        idle(200);
        menu.getChildAt(3 - menu.getFirstVisiblePosition()).performClick();
        idle(1000);
        assertTrue(screen() instanceof BigFilesStartFragment);
    }

    /** Taps Start and waits for the search, which runs on a background thread. */
    private RecyclerView startSearch() throws InterruptedException {
        activity.findViewById(R.id.start).performClick();
        idle(1000);
        assertTrue(screen() instanceof BigFilesShowFragment);
        // Polls for at most 300 rounds, about 30 s. Thread.sleep gives the background search time
        // to run, and idle then runs what it posted to the main looper, such as hiding the
        // progress bar. The assertion after the loop fails if the search has not finished by then.
        for (int i = 0; i < 300 && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        return activity.findViewById(R.id.list_recycler_view);
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView keeps holders only for laid-out rows. The row is scrolled to and the
        // looper idled before the lookup; otherwise findViewHolderForAdapterPosition returns null
        // for an off-screen row such as 19.
        list.scrollToPosition(position);
        idle(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void visible(boolean expected, View view) {
        assertEquals(expected ? View.VISIBLE : View.GONE, view.getVisibility());
    }

    @Test
    public void asksForMediaAccessThenListsThe20LargestLargestFirst() throws Exception {
        openBigFiles();
        // Media permissions are not granted in this test, so the tool shows its permission panel
        // in place of the start panel.
        visible(true, activity.findViewById(R.id.linearPermisssions));
        visible(false, activity.findViewById(R.id.linearStart));

        activity.findViewById(R.id.grantPermissions).performClick();
        assertArrayEquals(MEDIA_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The user allows in the system dialog, which covered the screen; the app resumes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA_PERMISSIONS);
        // Pausing and resuming acts out the return from the system dialog; the panels are checked
        // after the resume, once the permissions have been granted.
        controller.pause().resume();
        idle(200);
        visible(false, activity.findViewById(R.id.linearPermisssions));
        visible(true, activity.findViewById(R.id.linearStart));

        RecyclerView list = startSearch();
        List<Object[]> largest = new ArrayList<>();
        // The expected rows are the 20 entries with a size text; the five left out are all under
        // 1024 bytes (10, 1000, 900, 800 and 700).
        for (Object[] m : MEDIA) if (m[2] != null) largest.add(m);
        largest.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<String> expected = new ArrayList<>();
        // Each expected line is name|type|size text, with the type taken from the extension. The
        // MEDIA texts switch unit only above 1024 of the smaller one. For example, 1048577 bytes
        // reads 1.00 MB but 1048576 reads 1024.00 KB, and 1024 bytes reads 1024.00 B.
        for (Object[] m : largest) expected.add(m[0] + "|" + (m[0].toString().endsWith(".jpg") ? "Image" : "Video") + "|" + m[2]);
        List<String> shown = new ArrayList<>();
        // Each row is scrolled into view before it is read, so the check covers all 20 rows and
        // not just those on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            shown.add(text(row, R.id.list_name) + "|" + text(row, R.id.list_type) + "|" + text(row, R.id.list_size));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void viewOpensTheImageInThePopupWhoseCloseFadesItOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA_PERMISSIONS);
        openBigFiles();
        RecyclerView list = startSearch();
        View popup = activity.findViewById(R.id.popupBox);
        // Row 2 is beach.jpg, the third largest after holiday.mp4 and concert.mp4, so the popup
        // should name it.
        row(list, 2).findViewById(R.id.list_button_viewfile).performClick();
        idle(300);
        visible(true, popup);
        assertEquals("beach.jpg", text(popup, R.id.popupFileName));

        activity.findViewById(R.id.popupCloseButton).performClick();
        visible(true, popup); // fading out
        // After 600 ms the fade has ended and the popup is gone.
        idle(600);
        visible(false, popup);
    }

    @Test
    public void tickedFilesAreDeletedAndTheResultShowsTheirCountAndSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA_PERMISSIONS);
        openBigFiles();
        visible(true, activity.findViewById(R.id.linearStart));
        RecyclerView list = startSearch();
        TextView delete = activity.findViewById(R.id.btn_continue);
        // With nothing ticked the button shows a count of 0 and is disabled.
        assertEquals("Delete selected (0)", delete.getText().toString());
        assertFalse(delete.isEnabled());

        // Ticking and unticking moves the count; at 0 the button is disabled again.
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        assertEquals("Delete selected (2)", delete.getText().toString());
        assertTrue(delete.isEnabled());
        row(list, 1).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        assertEquals("Delete selected (0)", delete.getText().toString());
        assertFalse(delete.isEnabled());

        // Each row shows its own file's tick while the list scrolls and reuses row views.
        row(list, 0).findViewById(R.id.list_item_checkbox).performClick();
        // Rows 0, 2 and 19 are holiday.mp4, beach.jpg and icon2.jpg. Reaching row 19 scrolls rows
        // 0 and 2 off screen, so their views can be reused for other files while the ticks are
        // read back.
        row(list, 2).findViewById(R.id.list_item_checkbox).performClick();
        row(list, 19).findViewById(R.id.list_item_checkbox).performClick();
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            if (((CheckBox) row(list, i).findViewById(R.id.list_item_checkbox)).isChecked()) ticked.add(i);
        }
        assertEquals(List.of(0, 2, 19), ticked);
        assertEquals("Delete selected (3)", delete.getText().toString());

        // Delete: the deleting screen asks the system to delete exactly the ticked files.
        delete.performClick();
        idle(500);
        assertTrue(screen() instanceof BigFilesDeletingFragment);
        // The URIs are turned back into names through the rows, which still exist. sort(null)
        // orders the names alphabetically, because the order within the request is not checked.
        List<String> askedNames = new ArrayList<>();
        for (Uri uri : DeviceMedia.current.asked) {
            try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                c.moveToFirst();
                askedNames.add(c.getString(0));
            }
        }
        askedNames.sort(null);
        assertEquals(List.of("beach.jpg", "holiday.mp4", "icon2.jpg"), askedNames);
        // Until the answer comes back, the deleting screen shows its progress bar and no Done
        // button.
        visible(true, activity.findViewById(R.id.progressBar));
        visible(false, activity.findViewById(R.id.done_button));
        // Back does nothing until the deletion has finished.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertTrue(screen() instanceof BigFilesDeletingFragment);

        // The user confirms: the system deletes them and answers RESULT_OK.
        for (Uri uri : DeviceMedia.current.asked) DeviceMedia.current.store.delete(uri, null, null);
        ShadowActivity shadow = shadowOf(activity);
        // The request code is read from the last intent-sender launch, the one the deleting screen
        // made with the PendingIntent returned by call.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        idle(200);
        assertEquals("Done", text(activity.getWindow().getDecorView(), R.id.headerTitle));
        visible(false, activity.findViewById(R.id.progressBar));
        // 3 GiB + 50 MiB + 1 KiB.
        assertEquals("3 files deleted, 3.05 GB freed", text(activity.getWindow().getDecorView(), R.id.done_text));
        visible(true, activity.findViewById(R.id.done_button));
        // Once the deletion is done, back leaves the tool for the main menu.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(1000);
        assertTrue(screen() instanceof MainMenuFragment);
    }
}
