/*
 * Runs the photo organizer under Robolectric with native graphics. Photos are inserted into the
 * MediaStore, each with a small single-colour JPEG. Tests then either follow the tools menu to the
 * splash and the organizer service's run, or start from a saved group and the groups grid. From
 * there they go through the photo grid, the single-photo viewer and deletion. PhotoGroupStorage is
 * the shared state: the service run or saveGroupOfThree writes groups there, and the screens read
 * and update them. Deletion goes through DeviceMedia, which forwards to Robolectric's fake
 * provider and answers the delete request with a PendingIntent. answerDeleteRequest then acts out
 * the system dialog by deleting the rows and returning the activity result.
 */
package com.caldalix.easyhelper.tools.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroup;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoMeta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The photo organizer (job 8) through its screens and its service, over photos put into
 * Robolectric's MediaStore (FakeMediaProvider) as a camera would: a row with DATE_TAKEN and SIZE,
 * and a JPEG written through the provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizerTest {

    /**
     * A fixed base time in epoch milliseconds; photo dates are offsets from it, so expected groups
     * can be written as T0, T0 + 4_000 and so on.
     */
    private static final long T0 = 1_700_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSplash and openGroup; activity() reads the current activity from it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        Glide.tearDown(); // Glide is static: drop the one bound to this test's app
    }

    @Test
    public void serviceRunFromTheSplashSavesOneGroupOfThreeAndTheGridOpensIt() throws Exception {
        // Five photos: three reds (one slightly off) at 0, 4 and 9 s, a blue at 25 s and a small
        // green at 2 s. The saved group is expected to hold just the three reds in date order,
        // which differs from the order of insertion.
        addPhoto(T0, 200_000, Color.RED);
        addPhoto(T0 + 25_000, 200_000, Color.BLUE);
        addPhoto(T0 + 4_000, 200_000, Color.RED);
        addPhoto(T0 + 2_000, 90_000, Color.GREEN); // under 100 KB: left out, or it would join
        addPhoto(T0 + 9_000, 200_000, Color.rgb(230, 30, 20));

        openSplash();
        TextView progress = activity().findViewById(R.id.tv_progress);
        Intent start; // the splash's start, after the install-referrer bind of the app's start
        // Skips other started services until the organizer's start intent turns up.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, PhotoOrganizerService.class).equals(start.getComponent()));
        ServiceController<PhotoOrganizerService> service =
                Robolectric.buildService(PhotoOrganizerService.class, start).create().startCommand(0, 1);
        // Waits up to 60 s of real time for stopSelf; idling runs posts to the main looper, and
        // the sleep leaves time for work off it.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!shadowOf(service.get()).isStoppedBySelf()) {
            assertTrue("service run did not end", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Lets the splash handle the completion broadcast and move to the groups screen.
        idle(500);

        List<PhotoGroup> groups = PhotoGroupStorage.load(app);
        assertEquals(1, groups.size());
        List<Long> dates = new ArrayList<>();
        for (PhotoMeta p : groups.get(0).getPhotos()) dates.add(p.getDateTaken());
        assertEquals(List.of(T0, T0 + 4_000, T0 + 9_000), dates);
        // The group's thumbnail is a file with content on disk.
        assertTrue(new File(groups.get(0).thumbnailPath).length() > 0);
        assertTrue(groups.get(0).visuallySimilar);

        List<Integer> steps = new ArrayList<>();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Every broadcast is limited to the app's package; the progress ones carry steps 1 to 5 in
        // order, and the completion broadcast comes last.
        for (Intent i : sent) {
            assertEquals(app.getPackageName(), i.getPackage());
            if (PhotoOrganizerService.ACTION_PROGRESS.equals(i.getAction())) {
                steps.add(i.getIntExtra(PhotoOrganizerService.EXTRA_STEP, -1));
            }
        }
        assertEquals(List.of(1, 2, 3, 4, 5), steps);
        assertEquals(PhotoOrganizerService.ACTION_COMPLETE, sent.get(sent.size() - 1).getAction());
        // The splash's text shows the last progress step.
        assertEquals(app.getString(R.string.photo_organizer_step_5), progress.getText().toString());

        // The finished notification, id 1002, is titled with step 6 and opens MainActivity at the
        // groups grid through the target_fragment extra.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002);
        assertEquals(app.getString(R.string.photo_organizer_step_6), done.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ShowGroupsFragment", open.getStringExtra("target_fragment"));

        // The splash has moved on to the groups grid, with one cell counting 3 photos and the
        // similar badge shown.
        assertTrue(screen() instanceof ShowGroupsFragment);
        RecyclerView grid = activity().findViewById(R.id.recyclerView);
        assertEquals(1, grid.getChildCount());
        assertEquals(app.getString(R.string.photo_organizer_group_count, 3), text(grid.getChildAt(0), R.id.group_count));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.group_similar).getVisibility());
        // Tapping the group opens its three photos with none selected.
        click(grid.getChildAt(0));
        assertTrue(screen() instanceof ShowGroupPhotosFragment);
        assertEquals(3, ((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(deleteLabel(0), text(activity().getWindow().getDecorView(), R.id.deletePhotos));
    }

    @Test
    public void splashStoppedWhileTheRunEndedGoesToTheGroupsOnReturn() throws Exception {
        // Stopping the splash acts out the user leaving it during the run.
        openSplash();
        controller.pause().stop();
        // The run ends while the splash is stopped: the groups are saved, its broadcast is missed.
        saveGroupOfThree();
        // The completion broadcast is explicit to the app's package, like the service's own; the
        // stopped splash stays where it is.
        app.sendBroadcast(new Intent(PhotoOrganizerService.ACTION_COMPLETE).setPackage(app.getPackageName()));
        idle(100);
        assertTrue(screen() instanceof PhotoOrganizeSplash);

        // After restart and resume the splash goes to the grid even though it missed the
        // broadcast.
        controller.restart().resume();
        idle(500);
        assertTrue(screen() instanceof ShowGroupsFragment);
        assertEquals(1, ((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void selectionUpdatesTheDeleteCountAndSurvivesLeavingTheScreen() throws Exception {
        saveGroupOfThree();
        RecyclerView photos = openGroup();
        assertEquals(deleteLabel(0), deleteButton().getText().toString());

        // Photos 0, 2 and 1 are ticked, then 1 is unticked, leaving two selected: 0 and 2.
        click(photos.getChildAt(0).findViewById(R.id.photo_select));
        click(photos.getChildAt(2).findViewById(R.id.photo_select));
        click(photos.getChildAt(1).findViewById(R.id.photo_select));
        click(photos.getChildAt(1).findViewById(R.id.photo_select));
        assertEquals(deleteLabel(2), deleteButton().getText().toString());
        assertEquals(R.drawable.ic_selected, iconOf(photos.getChildAt(0)));
        assertEquals(R.drawable.ic_select, iconOf(photos.getChildAt(1)));

        // After going back, storage counts 2 selected, so the selection is saved into the group.
        click(activity().findViewById(R.id.back));
        assertTrue(screen() instanceof ShowGroupsFragment);
        assertEquals(2, PhotoGroupStorage.load(app).get(0).getSelectedPhotosCount());

        // Reopening the group shows the label and icons from the saved selection.
        click(((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildAt(0));
        photos = activity().findViewById(R.id.recyclerView);
        assertEquals(deleteLabel(2), deleteButton().getText().toString());
        assertEquals(R.drawable.ic_selected, iconOf(photos.getChildAt(2)));
        assertEquals(R.drawable.ic_select, iconOf(photos.getChildAt(1)));
    }

    @Test
    public void viewerPagesWithinBoundsAndTogglesTheSelection() throws Exception {
        saveGroupOfThree();
        // Tapping photo 1's image opens the viewer at position 2 of 3, dated T0 + 4 s in the long
        // date format.
        click(openGroup().getChildAt(1).findViewById(R.id.photo_image));
        assertTrue(screen() instanceof ShowPhotoFragment);
        assertEquals("2 / 3", position());
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(T0 + 4_000)),
                text(activity().getWindow().getDecorView(), R.id.imageDate));

        // Two steps back from 2 stop at 1; the viewer does not go below the first photo.
        click(activity().findViewById(R.id.imageBackward));
        click(activity().findViewById(R.id.imageBackward));
        assertEquals("1 / 3", position());
        // Three steps forward from 1 stop at 3, the last photo.
        for (int i = 0; i < 3; i++) click(activity().findViewById(R.id.imageForward));
        assertEquals("3 / 3", position());

        ImageView select = activity().findViewById(R.id.selectImage);
        // Ticks photo 3; photo 2 is then ticked and unticked, ending unselected.
        click(select);
        assertEquals(R.drawable.ic_selected, icon(select));
        click(activity().findViewById(R.id.imageBackward));
        click(select);
        click(select);
        assertEquals(R.drawable.ic_select, icon(select));

        // Back in the grid, one photo counts as selected: the third.
        click(activity().findViewById(R.id.backImage));
        assertTrue(screen() instanceof ShowGroupPhotosFragment);
        assertEquals(deleteLabel(1), deleteButton().getText().toString());
        assertEquals(R.drawable.ic_selected,
                iconOf(((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildAt(2)));
    }

    @Test
    public void confirmedDeleteRemovesTheSelectedPhotosAndTheLastGroupLeavesNotFound() throws Exception {
        // Installed before the group is saved, so the rows and files are reached through
        // DeviceMedia.
        DeviceMedia media = DeviceMedia.install();
        List<Uri> uris = saveGroupOfThree();
        RecyclerView photos = openGroup();
        click(photos.getChildAt(1).findViewById(R.id.photo_select));

        click(deleteButton());
        // A cancelled request leaves the screen, the selection and the photo as they were.
        answerDeleteRequest(media, false);
        assertTrue(screen() instanceof ShowGroupPhotosFragment);
        assertEquals(deleteLabel(1), deleteButton().getText().toString());
        assertTrue(exists(uris.get(1)));

        click(deleteButton());
        // The second request asks for just the selected photo, the second one.
        assertEquals(List.of(uris.get(1)), media.asked);
        answerDeleteRequest(media, true);
        // Once confirmed, the screen returns to the grid, and the saved group keeps the first and
        // third photos in their order.
        assertTrue(screen() instanceof ShowGroupsFragment);
        List<PhotoMeta> left = PhotoGroupStorage.load(app).get(0).getPhotos();
        assertEquals(2, left.size());
        assertEquals(uris.get(0), left.get(0).getContentUri());
        assertEquals(uris.get(2), left.get(1).getContentUri());
        RecyclerView grid = activity().findViewById(R.id.recyclerView);
        assertEquals(app.getString(R.string.photo_organizer_group_count, 2), text(grid.getChildAt(0), R.id.group_count));

        // One more photo deleted leaves one: the group goes, and with it the last group.
        click(grid.getChildAt(0));
        // Selects the first of the two remaining photos.
        click(((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.photo_select));
        click(deleteButton());
        answerDeleteRequest(media, true);
        assertTrue(screen() instanceof ShowGroupsFragment);
        assertTrue(PhotoGroupStorage.load(app).isEmpty());
        assertEquals(View.VISIBLE, activity().findViewById(R.id.not_found).getVisibility());
        assertEquals(0, ((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildCount());
    }

    // ---- the device's part and the way through the app ----

    /** A photo as the camera leaves it: a MediaStore row and its JPEG, written through the provider. */
    private Uri addPhoto(long dateTaken, long size, int color) throws Exception {
        ContentValues row = new ContentValues();
        // The display name comes from the date, e.g. IMG_1700000000000.jpg for T0.
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + dateTaken + ".jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        row.put(MediaStore.Images.Media.SIZE, size);
        // The inserted row's uri is where the JPEG bytes are then written.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // A 64 by 48 bitmap filled with one colour is compressed as JPEG at quality 90; native
        // graphics mode makes its pixels real, so photos differ by colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** What a finished run leaves: three photos 4 s apart in the MediaStore, saved as one group. */
    private List<Uri> saveGroupOfThree() throws Exception {
        PhotoGroup group = new PhotoGroup();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Dates are T0, T0 + 4 s and T0 + 8 s, all red and 200 000 bytes.
            Uri uri = addPhoto(T0 + i * 4_000L, 200_000, Color.RED);
            uris.add(uri);
            // Each group entry points at its inserted row by id and uri.
            group.photos.add(new PhotoMeta(ContentUris.parseId(uri), "IMG", T0 + i * 4_000L, 0, 200_000, uri));
        }
        // Saved before any screen opens, so the grid reads it when it starts.
        PhotoGroupStorage.save(app, new ArrayList<>(List.of(group)));
        return uris;
    }

    /** Tools menu, photo organizer row, Start: the splash, which starts the service. */
    private void openSplash() throws Exception {
        // Both media permissions are granted first, so the start screen shows its start panel.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Five seconds lets the splash hand over to the tools menu.
        idle(5_000);
        // Row 2 of the tools menu is the photo organizer.
        click(((android.widget.ListView) activity().findViewById(R.id.listview)).getChildAt(2));
        assertTrue(screen() instanceof PhotoStartFragment);
        assertEquals(View.VISIBLE, activity().findViewById(R.id.linearStart).getVisibility());
        click(activity().findViewById(R.id.start));
        assertTrue(screen() instanceof PhotoOrganizeSplash);
    }

    /** The "done" notification's way in: the groups grid, then a tap on the first group. */
    private RecyclerView openGroup() throws Exception {
        // The same extra the done notification carries sends MainActivity straight to the groups
        // grid, skipping the splash and the service.
        Intent intent = new Intent(app, MainActivity.class).putExtra("target_fragment", "ShowGroupsFragment");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(500);
        assertTrue(screen() instanceof ShowGroupsFragment);
        click(((RecyclerView) activity().findViewById(R.id.recyclerView)).getChildAt(0));
        assertTrue(screen() instanceof ShowGroupPhotosFragment);
        RecyclerView photos = activity().findViewById(R.id.recyclerView);
        assertEquals(3, photos.getChildCount());
        return photos;
    }

    /** The system's delete dialog: on confirm the MediaStore drops the rows, then the answer. */
    private void answerDeleteRequest(DeviceMedia media, boolean confirm) throws Exception {
        // The delete button's PendingIntent launch is recorded as the latest intent-sender
        // request; if there was none, the check fails here.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity()).getLastIntentSenderRequest();
        assertNotNull(request);
        if (confirm) {
            // The rows are removed through the resolver, reaching DeviceMedia's delete and the
            // fake, before the result is delivered, so the app finds them gone.
            for (Uri uri : media.asked) app.getContentResolver().delete(uri, null, null);
        }
        // RESULT_OK or RESULT_CANCELED goes back under the request's own code.
        shadowOf(activity()).callOnActivityResult(request.requestCode,
                confirm ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idle(500);
    }

    private boolean exists(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            // A count of 1 means the photo's row is still in the store.
            return c.getCount() == 1;
        }
    }

    private MainActivity activity() {
        return controller.get();
    }

    private Fragment screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private TextView deleteButton() {
        return activity().findViewById(R.id.deletePhotos);
    }

    private String position() {
        return text(activity().getWindow().getDecorView(), R.id.imagePos);
    }

    private String deleteLabel(int count) {
        // Formats the delete button's string resource with the number of selected photos.
        return String.format(app.getString(R.string.photo_organizer_button), count);
    }

    private static int iconOf(View cell) {
        return icon(cell.findViewById(R.id.photo_select));
    }

    private static int icon(ImageView view) {
        // Identifies a drawable by the resource id it was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View view) throws Exception {
        // performClick is true only when a click listener ran, so a view without a handler fails
        // here; the idle lets the resulting screen change settle.
        assertTrue(view.performClick());
        idle(1_000);
    }

    private static void idle(long ms) {
        // Rounds up to whole 100 ms steps: idle(150) moves 200 ms, and any positive value moves at
        // least 100.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The device's MediaProvider: Robolectric's FakeMediaProvider holds the rows and files; the
     * delete request it lacks is answered here with the PendingIntent of the system's dialog.
     */
    public static class DeviceMedia extends ContentProvider {
        /**
         * The provider already registered for the MediaStore; every data call is forwarded to it.
         */
        private ContentProvider store;
        /**
         * The URIs of the latest delete request.
         */
        List<Uri> asked;

        static DeviceMedia install() {
            DeviceMedia media = new DeviceMedia();
            // Looked up before this provider is created, so it still resolves to the fake.
            media.store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            // create registers this provider under the MediaStore authority and runs onCreate; the
            // test keeps the returned instance.
            return ContentProviderController.of(media).create(info).get();
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            assertEquals("create_delete_request", method);
            ClipData uris = extras.getParcelable("clip_data", ClipData.class);
            // A fresh list per request, so asked holds just the latest request's URIs.
            asked = new ArrayList<>();
            for (int i = 0; i < uris.getItemCount(); i++) asked.add(uris.getItemAt(i).getUri());
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("delete_request"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        /**
         * Nothing to set up; install assigns the store.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return store.query(u, p, s, a, o); }
        @Override public String getType(Uri u) { return store.getType(u); }
        @Override public Uri insert(Uri u, ContentValues v) { return store.insert(u, v); }
        @Override public int delete(Uri u, String s, String[] a) { return store.delete(u, s, a); }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return store.update(u, v, s, a); }
        /**
         * openFile is forwarded too, so the JPEG written by addPhoto is stored in and read from
         * the fake's files.
         */
        @Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException { return store.openFile(u, m); }
    }
}
