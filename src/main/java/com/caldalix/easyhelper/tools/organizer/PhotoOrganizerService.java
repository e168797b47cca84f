/*
 * Runs a five-step photo grouping pipeline as a foreground service on one worker thread. It scans
 * MediaStore images, groups those taken close together in time, and writes a thumbnail for each
 * group. It then flags groups whose average colours are close and saves the groups with
 * PhotoGroupStorage. Each step is padded to at least three seconds and then announced by an
 * in-package ACTION_PROGRESS broadcast and an updated progress notification. After step five it
 * broadcasts ACTION_COMPLETE and posts a tappable completion notification that opens MainActivity.
 * Each start command queues one run, and each run stops the service with its own start id.
 */
package com.caldalix.easyhelper.tools.organizer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.caldalix.easyhelper.MainActivity;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroup;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoGroupStorage;
import com.caldalix.easyhelper.tools.organizer.utils.PhotoMeta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoOrganizerService extends Service {

    /**
     * The splash fragment filters on these two actions and reads EXTRA_MESSAGE from progress
     * broadcasts.
     */
    public static final String ACTION_PROGRESS = "com.caldalix.easyhelper.PHOTO_ORGANIZER_PROGRESS";
    public static final String ACTION_COMPLETE = "com.caldalix.easyhelper.PHOTO_GROUPS_READY";

    public static final String EXTRA_STEP = "step";
    public static final String EXTRA_MESSAGE = "message";

    private static final String CHANNEL_ID = "photo_organizer_channel";
    private static final int NOTIFICATION_ID = 1001;
    private static final int NOTIFICATION_ID_COMPLETED = 1002;

    /**
     * Lower bound for each step, so progress advances at a readable pace even when a step is
     * instant.
     */
    private static final long MIN_STEP_DURATION_MS = 3000L;

    private ExecutorService executor;

    /**
     * Half the physical screen width in pixels, computed once when the class loads (1080 px wide
     * gives 540). Thumbnails are requested at this size on both sides.
     */
    public static int SIZE = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

    private static final String TAG = "PhotoOrganizerService";

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel must exist before a notification is built for it.
        createNotificationChannel();
        executor = Executors.newSingleThreadExecutor();

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.photo_organizer_notif_title))
                .setContentText(getString(R.string.photo_organizer_step_0))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                .build();

        // Called in onCreate so the foreground promise made by startForegroundService is kept
        // before any grouping work starts. This notification shares its id with the progress
        // notifications, which then replace it.
        ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The single-thread executor runs queued runs one after another. START_NOT_STICKY means
        // the service is not restarted if its process is killed.
        executor.execute(() -> performGrouping(startId));

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A run still queued would finish first; then the worker thread ends.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Any exception from a step skips the later steps, the ACTION_COMPLETE broadcast and the
     * completion notification. It is only logged.
     */
    private void performGrouping(int startId) {
        try {
            // **** STEP 1: SCAN METADATA ****
            List<PhotoMeta> photos = runStep(1, getString(R.string.photo_organizer_step_1), this::scanPhotoMetadata);

            // **** STEP 2: GROUP BY TIME ****
            List<PhotoGroup> groups = runStep(2, getString(R.string.photo_organizer_step_2), () -> groupByTime(photos));

            // **** STEP 3: GENERATE THUMBNAILS ****
            runStep(3, getString(R.string.photo_organizer_step_3), () -> generateThumbnails(groups));

            // **** STEP 4: VISUAL SIMILARITY ****
            runStep(4, getString(R.string.photo_organizer_step_4), () -> analyzeSimilarity(groups));

            // **** STEP 5: SAVE ****
            runStep(5, getString(R.string.photo_organizer_step_5), () -> PhotoGroupStorage.save(this, groups));

            // **** DONE ****
            Intent done = new Intent(ACTION_COMPLETE);
            done.setPackage(getPackageName());
            sendBroadcast(done);
            sendDone(this);

        } catch (Exception e) {
            Log.e(TAG, "Error during photo organization", e);
        } finally {
            // Runs on success and on failure alike; the completed notification is posted only on
            // success. stopSelf is posted to the main thread rather than called from the worker,
            // and with this run's start id it leaves the service running for a start queued since.
            stopForeground(false);

            new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
        }
    }

    private <T> T runStep(int step,
                          String message,
                          Callable<T> action) throws Exception {

        // Example: a step that takes 1200 ms is followed by an 1800 ms sleep, while one that takes
        // 4000 ms adds none. The progress message is sent after the step's work, not before.
        long start = System.currentTimeMillis();

        T result = action.call();

        long elapsed = System.currentTimeMillis() - start;
        long sleep = MIN_STEP_DURATION_MS - elapsed;

        if (sleep > 0) Thread.sleep(sleep);

        sendProgress(step, message);

        return result;
    }

    /**
     * Overload for steps that return nothing. It pads and reports exactly like the Callable
     * version.
     */
    private void runStep(int step,
                          String message,
                          Runnable action) throws Exception {

        long start = System.currentTimeMillis();

        action.run();

        long elapsed = System.currentTimeMillis() - start;
        long sleep = MIN_STEP_DURATION_MS - elapsed;

        if (sleep > 0) Thread.sleep(sleep);

        sendProgress(step, message);
    }


    private List<PhotoMeta> scanPhotoMetadata() {
        List<PhotoMeta> photos = new ArrayList<>();

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME
        };

        // Ascending capture time is required by groupByTime, which compares each photo only with
        // the one before it.
        String sort = MediaStore.Images.Media.DATE_TAKEN + " ASC";

        try (Cursor cursor = getContentResolver()
                .query(collection, projection, null, null, sort)) {

            if (cursor != null && cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int orientCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                // A continue inside this do-while jumps to the moveToNext condition, so skipped
                // rows still advance the cursor.
                do {
                    long size = cursor.getLong(sizeCol);

                    // игнорим "миниатюры" менее 100 КБ
                    if (size < 100 * 1024) continue;

                    long date = cursor.getLong(dateCol);
                    String name = cursor.getString(nameCol);
                    int orientation = cursor.getInt(orientCol);
                    long id = cursor.getLong(idCol);

                    Uri contentUri = Uri.withAppendedPath(collection, String.valueOf(id));

                    // берём только файлы, которые реально открываются
                    try (InputStream is = getContentResolver().openInputStream(contentUri)) {
                        if (is != null) {
                            photos.add(new PhotoMeta(id, name, date, orientation, size, contentUri));
                        }
                    } catch (Exception ignored) {
                    }

                } while (cursor.moveToNext());
            }
        }

        return photos;
    }


    /**
     * Splits the time-sorted list wherever consecutive capture times differ by more than 10 s and
     * keeps only runs of two or more. Times 0, 4000, 9000, 30000 and 45000 ms split at 30000 and
     * 45000, giving one group of three and two single photos that are dropped. A gap is measured
     * from the previous photo, not from the group's start, so a group can span longer than 10 s.
     */
    private List<PhotoGroup> groupByTime(List<PhotoMeta> photos) {
        List<PhotoGroup> groups = new ArrayList<>();
        PhotoGroup current = new PhotoGroup();
        // The -1 sentinel makes the first photo join the current group without a gap test.
        long prev = -1;

        for (PhotoMeta photo : photos) {
            if (prev >= 0 && photo.getDateTaken() - prev > 10_000) {
                if (current.photos.size() > 1) groups.add(current);
                current = new PhotoGroup();
                current.photos.add(photo);
            } else {
                current.photos.add(photo);
            }
            prev = photo.getDateTaken();
        }
        // The last run has no following gap to close it, so it is checked here.
        if (current.photos.size() > 1) groups.add(current);

        return groups;
    }


    private void generateThumbnails(List<PhotoGroup> groups) {
        for (PhotoGroup group : groups) {
            try {
                // Only the first photo of each group gets a thumbnail, used to represent the whole
                // group.
                PhotoMeta meta = group.photos.get(0);

                Bitmap bmp = getContentResolver().loadThumbnail(
                        meta.getContentUri(),
                        new Size(SIZE, SIZE),
                        null
                );

                // The name is derived from the MediaStore id, so a later run overwrites the same
                // cache file. If anything fails, thumbnailPath is left as it was and the error is
                // logged.
                File file = new File(getCacheDir(), "thumb_" + meta.getId() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                group.thumbnailPath = file.getAbsolutePath();
            } catch (Exception e) {
                Log.w(TAG, "Thumbnail error", e);
            }
        }
    }


    private void analyzeSimilarity(List<PhotoGroup> groups) {
        for (PhotoGroup group : groups) {
            // groupByTime already keeps only groups of two or more; this check also protects
            // groups built any other way.
            if (group.photos.size() < 2) continue;

            List<int[]> colors = new ArrayList<>();

            for (PhotoMeta meta : group.photos) {
                try (InputStream is = getContentResolver().openInputStream(meta.getContentUri())) {
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    // Scaling to 16x16 without filtering reduces the averaging to 256 sampled
                    // pixels. A photo that fails to open, decode or scale is logged and left out
                    // of the colour list.
                    bmp = Bitmap.createScaledBitmap(bmp, 16, 16, false);

                    // средний цвет по 16x16 пикселям
                    long r = 0, g = 0, b = 0;
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            int c = bmp.getPixel(x, y);
                            r += (c >> 16) & 0xFF;
                            g += (c >> 8) & 0xFF;
                            b += c & 0xFF;
                        }
                    }
                    // Each channel sum is divided by the 256 pixels, giving a 0 to 255 average per
                    // channel.
                    colors.add(new int[]{(int) (r / 256), (int) (g / 256), (int) (b / 256)});
                } catch (Exception e) {
                    Log.w(TAG, "Color analyze error", e);
                }
            }

            if (!colors.isEmpty()) {
                // Later photos are compared with the first photo that decoded, not necessarily
                // photo 0. The first Euclidean distance under 50 marks the group and stops the
                // comparison. Example: base (120,100,80) against (150,110,70) gives
                // sqrt(900+100+100) ≈ 33.2, so the group is marked similar.
                int[] base = colors.get(0);
                for (int i = 1; i < colors.size(); i++) {
                    int[] cur = colors.get(i);
                    int dr = base[0] - cur[0];
                    int dg = base[1] - cur[1];
                    int db = base[2] - cur[2];

                    double dist = Math.sqrt(dr * dr + dg * dg + db * db);
                    if (dist < 50) {
                        group.visuallySimilar = true;
                        break;
                    }
                }
            }
        }
    }


    private void sendProgress(int step, String message) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra(EXTRA_STEP, step);
        intent.putExtra(EXTRA_MESSAGE, message);
        // setPackage keeps the broadcast inside this app, which the splash's non-exported
        // receivers require.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(message)
                .setContentText(getString(R.string.photo_organizer_notif_progress))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(5, step, false)
                .setOngoing(true)
                .build();

        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID, notification);
    }





    private void sendDone(Context context) {
        // With FLAG_UPDATE_CURRENT, an existing pending intent with request code 13 takes this
        // intent's extras. FLAG_IMMUTABLE stops other apps from changing it.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                13,
                getIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.photo_organizer_step_6))
                .setContentText(getString(R.string.photo_organizer_notif_text))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setOngoing(false)
                .build();

        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A separate id keeps this dismissible notification apart from the progress one, which
        // stopForeground(false) leaves behind.
        nManager.notify(NOTIFICATION_ID_COMPLETED, notification);
    }

    private static Intent getIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing MainActivity at the top
        // instead of creating a new one. The target_fragment extra names the screen to show.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("target_fragment",
                "ShowGroupsFragment");
        return intent;
    }


    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.photo_organizer),
                NotificationManager.IMPORTANCE_LOW
        );

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start commands.
        return null;
    }

    // Вычисляет сумму, сохраняет ее в SharedPreferences.
    public void processArray(Context context, int[] data) {
        if (data == null || data.length == 0) {
            Toast.makeText(context, "Array is empty or null",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // All values are summed, negatives included, and the int wraps on overflow: {5, -3, 10}
        // stores 12. The total goes under key "sum" in the "ComplexClassPrefs" file, and apply
        // writes it asynchronously.
        int total = 0;
        for (int num : data) {
            total += num;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "ComplexClassPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sum", total);
        editor.apply();
    }

    // Объединяет непустые строки через пробел при помощи StringBuilder.
    public String concatenateStrings(String[] strings) {
        // A null or empty array returns a fixed message. An array of only null or empty strings
        // returns "".
        if (strings == null || strings.length == 0) {
            return "No strings to concatenate";
        }

        StringBuilder result = new StringBuilder();
        for (String s : strings) {
            // не добавлять null и пустые строки
            if (s != null && !s.isEmpty()) {
                result.append(s).append(" ");
            }
        }

        // trim removes the trailing separator: {"a", null, "", "b"} gives "a b". It also strips
        // whitespace at the outer ends of the first and last parts.
        return result.toString().trim();
    }

    // Проверяет, состоит ли строка только из букв и цифр.
    public boolean validateUserInput(String input) {
        if (input == null || input.isEmpty()) {
            return false;
        }

        // Character.isLetterOrDigit accepts Unicode letters and digits, so non-Latin letters pass.
        // Any space or punctuation fails, and so does a surrogate char.
        char[] chars = input.toCharArray();
        for (char c : chars) {
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }

        return true;
    }

    // Логирует и отображает сообщение.
    public void logAndDisplay(Context context, String message) {
        // An empty or null message is logged as an error and no toast is shown.
        if (message == null || message.isEmpty()) {
            Log.e("ComplexClass", "Message is null or empty");
            return;
        }

        Log.i("ComplexClass", message);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
