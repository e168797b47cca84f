/*
 * Sets up and posts the library's notifications. init stores the config and creates four
 * high-importance channels, with sound, lights and vibration off on the service channel. It then
 * schedules a one-shot exact alarm, registers receivers for device and package broadcasts,
 * enqueues a 15-minute network-bound periodic job, fetches the FCM token and starts TaskLooper.
 * Several entry points stay inert until isInitialized is set, so init must run first. The static
 * config, receivers, settings flag and pending permission callback are shared by every call. On
 * Android 13+, permission requests go to the system prompt, or after two denials to a settings
 * dialog whose outcome checkIfPermissionGranted handles.
 */
package com.caldalix.mylib.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.caldalix.mylib.EasyActivity;
import com.caldalix.mylib.R;
import com.caldalix.mylib.analytics.MoonAnalytics;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.notifications.taskworker.PWorker;
import com.caldalix.mylib.notifications.taskworker.TaskLooper;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MoonNotifications {
    /**
     * Set as the action of the service notification's content intent, together with the frompush
     * and pushDest extras, so the launched activity receives a recognisable intent.
     */
    public static String PUSH_SERVICE_ACTION = "push_service";

    static String TAG = "MoonNotifications";

    /**
     * With ExistingPeriodicWorkPolicy.KEEP in runWork, this name makes repeated calls leave an
     * already enqueued PWorker job in place instead of adding another.
     */
    private static final String uniqueWorkName = "PWorker";

    /**
     * Assigned by init(Context, config). getNotificationForService,
     * createServiceNotificationChannel and sendPushText dereference it without a null check, so
     * init must have run before them.
     */
    private static MoonNotificationsConfig moonNotificationsConfig;

    /**
     * Kept statically so unregisterReceivers can pass the same instances that registerReceivers
     * registered; registerReceivers replaces both with new instances on every bind.
     */
    private static EventReceiver eventReceiver = new EventReceiver();
    private static EventReceiver packageEventReceiver = new EventReceiver();
    /**
     * Raised when the settings dialog is shown and lowered by checkIfPermissionGranted, so that
     * method acts at most once per dialog and ignores every other call.
     */
    private static boolean requestingSettingsPermission = false;

    /**
     * Holds the caller's callback between the permission request and its result, or between the
     * settings dialog and checkIfPermissionGranted. Only one is kept, and a newer request
     * overwrites an older one.
     */
    private static Runnable callbackForRequestingPermissions = null;

    public static MoonNotificationsConfig getMoonNotificationsConfig() {
        return moonNotificationsConfig;
    }

    /**
     * Gate read by runPushService, updateServiceNotification, onRequestPermissionResult and
     * sendPushText; each returns early while it is false.
     */
    private static boolean isInitialized = false;


    /**
     * Reuses the config stored by an earlier two-argument init. When none has been stored in this
     * process it returns without setting anything up, so the first call must pass a config.
     */
    public static void init(Context context){
        if (moonNotificationsConfig == null){
            return;
        }
        init(context, moonNotificationsConfig);
        isInitialized = true;
    }


    public static void init(Context context, MoonNotificationsConfig config) {
        // Assigned before the setup steps because createServiceNotificationChannel and the
        // notification builders read this static field, not the parameter.
        moonNotificationsConfig = config;

        // Create events push channel
        createHighNotificationChannel(context, config.getAppName(), config.getChannelDescription(),
                config.getChannelIdEvents());

        // Create service notification channel
        createServiceNotificationChannel(context);

        // Create main push channel
        createHighNotificationChannel(context, config.getAppName(), config.getChannelDescription(),
                config.getChannelId());

        // Create Firebase push channel
        createHighNotificationChannel(context, config.getAppName(), config.getChannelDescription(),
                config.getChannelIdFirebase());

        // Run repeating alarm time pushes
        runRepeatAlarm(context);

        // Bind Events & Device States
        bindReceivers(context);

        // Run periodic work manager job
        runWork(context);
        initFirebaseMessaging(context);

        TaskLooper.start(context);

        // Set last, so if any earlier step throws, the gated methods stay inert.
        isInitialized = true;
    }



    private static void bindReceivers(Context context) {
        unregisterReceivers(context); // prevent double bind
        // A registration failure is logged and swallowed, so init continues to the work and
        // Firebase steps either way.
        try {
            registerReceivers(context);
            Log.wtf(TAG, "onCreate registerReceiver successfully");
        } catch (Exception ignored) {
            Log.wtf(TAG, "onCreate registerReceiver failed");
        }
    }

    private static void registerReceivers(Context context) {
        Log.wtf(TAG, "Try to bind EventReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // A fresh instance each time keeps the static field equal to the object actually
        // registered, which unregisterReceivers relies on.
        eventReceiver = new EventReceiver();
        context.registerReceiver(eventReceiver, filter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI as data, so without this
        // scheme the filter would match none of them.
        packageFilter.addDataScheme("package");
        packageEventReceiver = new EventReceiver();
        context.registerReceiver(packageEventReceiver, packageFilter);
    }

    private static void unregisterReceivers(Context context) {
        // Both calls share one try: on the first bind nothing is registered, so the first call
        // throws IllegalArgumentException, the second is skipped and the catch only logs.
        try {
            context.unregisterReceiver(eventReceiver);
            context.unregisterReceiver(packageEventReceiver);
            Log.wtf(TAG, "unregisterReceivers() successfully");
        } catch (Exception ignored) {
            Log.wtf(TAG, "unregisterReceivers() failed");
        }
    }

    // Init Firebase Messaging Token///////////////////////////////////////////

    private static void initFirebaseMessaging(Context context) {
        // getToken is asynchronous, so this listener may run after init has returned. The token is
        // only logged; it is neither stored nor returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    Log.wtf(MoonNotifications.TAG, "FCM registration token received");

                });

        // Runs right away, without waiting for the token request above to complete.
        NotificationUtils.reSubscribeToGmtTopic(context, false);
        NotificationUtils.logSubscribedTopic(context);
    }

    // Work Manager ////////////////////////////////////////////////////////

    public static void runWork(Context context){
        // Fifteen minutes is WorkManager's minimum periodic interval, and the constraint holds
        // each run until a network connection is available.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        PeriodicWorkRequest pushRequest =
                new PeriodicWorkRequest.Builder(PWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .build();

        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, pushRequest);
        Log.wtf(TAG, "Periodic work set");
    }

    // Service Notification ////////////////////////////////////////////////////

    public static void runPushService(Context context){
        // Starts the foreground service only when the install referrer reports the hard flow and
        // init has completed. Start failures, such as background-start restrictions on newer
        // Android versions, are caught and logged instead of propagating.
        if (!MoonInstallReferrer.isFlowHard(context)){
            return;
        }
        Log.wtf(TAG, "runPushService");
        if (!isInitialized){
            return;
        }
        Intent notificationIntent = new Intent(context, EventService.class);
        try {
            ContextCompat.startForegroundService(context, notificationIntent);
        }
        catch (Exception ex){
            Log.e("runPushService", "Error = " + ex.getMessage());
        }
    }



    /**
     * Builds the ongoing service notification from a custom layout. The layout is chosen by SDK
     * level or the isXiaomi check, and the progress value comes from the config's helper. Progress
     * picks one of three bars and fills the percentage text, for example 73 becomes the orange bar
     * at 73 of 100 and "73%". At 100 the attention image and button shape are hidden. Outside the
     * hard flow the image is hidden and the button gets another label.
     */
    public static Notification getNotificationForService(Context context) {
        Intent notificationIntent = new Intent(context, getMoonNotificationsConfig().getMainActivityClass());
        notificationIntent.setAction(PUSH_SERVICE_ACTION);
        notificationIntent.putExtra("frompush", true);
        notificationIntent.putExtra("pushDest", "Main");
        // Request code 0 with FLAG_IMMUTABLE; immutability is required for PendingIntents on
        // Android 12+, and the extras never vary between calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,  PendingIntent.FLAG_IMMUTABLE);

        RemoteViews notificationLayout;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S || NotificationUtils.isXiaomi(context)) {
            notificationLayout = new RemoteViews(context.getPackageName(), R.layout.deviceh_notification_s);
        }
        else {
            notificationLayout = new RemoteViews(context.getPackageName(), R.layout.deviceh_notification);
        }

        int progress = moonNotificationsConfig.getMoonHelper().getProgressForNotification(context);


        int progressBar_ID = getProgressBarId(progress);

        Log.wtf("Service Notification", "ProgressBarID = " + progressBar_ID);

        // Only the selected bar is made visible; the other two keep whatever visibility the layout
        // gives them.
        notificationLayout.setViewVisibility(progressBar_ID, View.VISIBLE); // Set visibility for current progressBar

        // Update progress inside notification
        notificationLayout.setProgressBar(progressBar_ID, 100, progress, false);
        notificationLayout.setTextViewText(R.id.notif_tv_progress, progress  + "%");

        if (progress == 100){
            notificationLayout.setViewVisibility(R.id.imageatt, View.GONE);
            notificationLayout.setViewVisibility(R.id.button_shape, View.GONE);

        }

        if (!MoonInstallReferrer.isFlowHard(context)){
            notificationLayout.setViewVisibility(R.id.imageatt, View.GONE);
            notificationLayout.setTextViewText(R.id.but, context.getString(R.string.service_notif_lbutton));
        }

        // Posted on the silenced service channel; setOngoing together with setAutoCancel(false)
        // keeps it in place when tapped or swiped.
        return new NotificationCompat.Builder(context, getMoonNotificationsConfig().getChannelIdService())
                .setSmallIcon(R.drawable.ic_rocket_svg)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContent(notificationLayout)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSilent(true)
                .setLocalOnly(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false) // Keep after click
                .setOngoing(true)     // Prevent swiping away
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_DEFAULT)
                .build();
    }


    /**
     * Below 50 gives red, 50 to 90 inclusive gives orange, above 90 gives green. For example, 49
     * gives red, 50 and 90 give orange, and 91 gives green.
     */
    private static int getProgressBarId(int progress){
        int progressBar_ID;

        if (progress < 50) {
            progressBar_ID = R.id.notif_pb_red;
        }
        else if (progress <= 90) {
            progressBar_ID = R.id.notif_pb_orange;
        }
        else {
            progressBar_ID = R.id.notif_pb_green;
        }
        return progressBar_ID;
    }


    /**
     * Rebuilds the whole notification on each call rather than patching the posted one, and skips
     * posting when notifications are disabled for the app.
     */
    public static void updateServiceNotification(Context context) {
        if (!isInitialized){
            return;
        }
        Log.wtf(TAG, "updateServiceNotification() called");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Notification notification = getNotificationForService(context);
        if (checkPermissions(context)) {
            // A fixed id makes each call replace the notification previously posted under
            // SERVICE_NOTIFICATION_ID instead of adding another.
            notificationManager.notify(MoonNotificationsConfig.SERVICE_NOTIFICATION_ID, notification);
        }
    }

    // ALARM MANAGER ////////////////////////////////////////////////////////////////

    private static void createPushAtTime(Context context, Class<?> cls, int id, int hour, int minute, int second){
        // id serves as both the PendingIntent request code and an extra. Each id therefore gets
        // its own alarm, and scheduling the same id again replaces the earlier one.
        Intent intent = new Intent(context, cls);
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);


        Calendar alarmCalendar = Calendar.getInstance();
        // Only year through second are set, so the milliseconds of the current time carry over
        // into the alarm time.
        alarmCalendar.set(alarmCalendar.get(Calendar.YEAR),
                alarmCalendar.get(Calendar.MONTH),
                alarmCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, second);

        // 86,400,000 ms, used both to roll a past time to tomorrow and as the repeat interval.
        long timeInMillis = 1000L * 60 * 60 * 24; // 24 hours

        long nowDate = System.currentTimeMillis();
        long timeToPush = alarmCalendar.getTimeInMillis();

        // Rolls a time already passed today to the next day. For example, at 21:00 a 09:00 target
        // becomes 09:00 tomorrow, while a 22:00 target stays today, one hour away.
        if (timeToPush < nowDate) {
            timeToPush = timeToPush + timeInMillis;
        }


        Log.wtf("time push", "Time now: " + nowDate + " time in millis: " + timeToPush +
                " seconds to push: " + ((timeToPush - nowDate)/1000));


        // Create an AlarmManager object
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set a repeating alarm
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeToPush, timeInMillis, pendingIntent);
    }


    //For Requesting Notifications Permissions///////////////////////////////////////////////


    /**
     * You should run this method on MainActivity - onRequestPermissionsResult() method
     */
    public static void onRequestPermissionResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on REQUEST_PERMISSIONS_NOTIFICATIONS. A cancelled request delivers empty
        // arrays, which falls into the denial branch and still counts as a denial.
        if (!isInitialized){
            return;
        }
        // Request code used for the notifications permission request
        if (requestCode == MoonNotificationsConfig.REQUEST_PERMISSIONS_NOTIFICATIONS) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                MoonNotifications.runPushService(context);
                MoonAnalytics.pushEventNotificationPermissionGranted();
                Log.wtf("onRequestPermissionsResult", "Permissions for REQUEST_PERMISSIONS_NOTIFICATIONS granted");
            } else {
                Log.wtf("onRequestPermissionsResult", "Permissions for REQUEST_PERMISSIONS_NOTIFICATIONS not granted");
                // Persisted denial count read by both request methods; once it reaches 2 they stop
                // showing the system prompt.
                int deniedCount = NotificationUtils.getPermissionNotGranted(context);
                deniedCount++;
                NotificationUtils.savePermissionNotGranted(context, deniedCount);
            }
            // Runs and clears the callback stored by requestPermission, so it fires once per
            // request whether or not permission was granted.
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
                callbackForRequestingPermissions = null;
            }
        }
    }

    /**
     * This method opens Notifications permission dialog without any overlays to doing this on every Activity and Fragment.
     * P.s.: If callbackForRequestingPermissions is not null - do it then notifications permissions flow's finished.
     * P.s.: Needs to override onRequestPermissionResult() on you MainActivity and use MoonNotifications.onRequestPermissionResult there.
     */
    private static void requestPermission(Activity activity, @Nullable Runnable callbackForRequestingPermissions) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13. On older versions no
        // prompt is needed, so the callback runs at once. On 13+ it is stored and runs later from
        // onRequestPermissionResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            MoonNotifications.callbackForRequestingPermissions = callbackForRequestingPermissions;
            activity.requestPermissions(
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    MoonNotificationsConfig.REQUEST_PERMISSIONS_NOTIFICATIONS
            );
        } else {
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
            }
        }
    }

    /**
     * This method opens Notifications permission dialog without any overlays to doing this on every Activity and Fragment.
     * P.s.: If callbackForRequestingPermissions is not null - do it then notifications permissions flow's finished.
     * P.s.: Needs to override onRequestPermissionResult() on you MainActivity and use MoonNotifications.onRequestPermissionResult there.
     * P.s.: Fully recommended to use full alias requestNotificationPermissionWithDialog().
     */
    public static void requestNotificationPermission(Activity activity, @Nullable Runnable callbackForRequestingPermissions) {
        // Prompts only while fewer than two denials are recorded (0 or 1). From 2 on, or below
        // Android 13, it just runs the callback without asking; Android itself stops showing the
        // prompt after repeated denials.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            int deniedCount = NotificationUtils.getPermissionNotGranted(activity);
            if (deniedCount < 2) {
                requestPermission(activity, callbackForRequestingPermissions);
            } else {
                if (callbackForRequestingPermissions != null) {
                    callbackForRequestingPermissions.run();
                }
            }
        } else {
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
            }
        }
    }

    /**
     * This method opens Notifications permission dialog to doing this on every Activity and Fragment.
     * P.s.: If callbackForRequestingPermissions is not null - do it then notifications permissions flow's finished.
     * P.s.: Needs to override onRequestPermissionResult() on you MainActivity and use MoonNotifications.onRequestPermissionResult there.
     */
    public static void requestNotificationPermissionWithDialog(AppCompatActivity activity, int iconId, int appNameStringId, @Nullable Runnable callbackForRequestingPermissions) {
        // A null activity runs the callback and returns. Otherwise it behaves like
        // requestNotificationPermission, except that once two denials are recorded it shows the
        // settings dialog instead of skipping the request.
        Log.wtf(TAG, "requestNotificationPermissionWithDialog");
        if (activity == null){
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
            }
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            int deniedCount = NotificationUtils.getPermissionNotGranted(activity);
            if (deniedCount < 2) {
                requestPermission(activity, callbackForRequestingPermissions);
            } else {
                // Kept until checkIfPermissionGranted ends the settings flow.
                MoonNotifications.callbackForRequestingPermissions = callbackForRequestingPermissions;
                // The stored callback runs from checkIfPermissionGranted, not from
                // onRequestPermissionResult, because this path makes no runtime permission
                // request.
                showDialogForRequestPermission(activity.getSupportFragmentManager(),iconId, appNameStringId, activity.getPackageName());
            }
        } else {
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
            }
        }
    }

    private static void showDialogForRequestPermission(@NonNull FragmentManager fragmentManager, int iconId, int appNameStringId, String packageName) {
        DialogFragment dialogFragment = new PermissionDialogFragment(iconId, appNameStringId, packageName);
        // Not cancelable, so back presses and outside taps cannot dismiss the dialog; the dialog's
        // own buttons have to be used.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fragmentManager, "permission_dialog");
        // Raised as soon as show() is called, before the dialog is on screen or answered, so any
        // later checkIfPermissionGranted call will handle the result.
        requestingSettingsPermission = true;
    }

    /**
     * Does nothing unless the settings dialog was shown. It then checks whether notifications are
     * now enabled, starting the service and logging analytics if so. It lowers the flag, then runs
     * checkPermissionCallback, which must not be null, and then the stored callback, clearing it.
     */
    public static void checkIfPermissionGranted(Context context, Runnable checkPermissionCallback) {
        if (context == null){
            return;
        }
        if (requestingSettingsPermission) {

            if (checkPermissions(context)) {
                MoonNotifications.runPushService(context);
                MoonAnalytics.pushEventNotificationPermissionSettingsGranted();
            }
            // Lowered before the callbacks run, so a callback that calls back into this method
            // does not repeat the flow.
            requestingSettingsPermission = false;
            checkPermissionCallback.run();
            if (callbackForRequestingPermissions != null) {
                callbackForRequestingPermissions.run();
                callbackForRequestingPermissions = null;
            }
        }
    }

    public static boolean checkPermissions(Context context) {
        // Reports whether notifications are enabled for the app as a whole, which covers both the
        // Android 13 runtime permission and the user's app-level toggle; individual channels are
        // not checked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // TIMER MANAGER ////////////////////////////////////////////////////////////////

    public static void runRepeatAlarm(Context context){
        // 1000 * 60 * 15 = 900,000 ms.
        int ALARM_INTERVAL_FIRST_TIME = 1000 * 60 * 15; // 15 minutes in milliseconds for first time
        int ALARM_ID = 13;

        Intent intent = new Intent(context, AlarmReceiver.class);
        // A fixed request code of 13 with FLAG_UPDATE_CURRENT makes every call replace the pending
        // alarm rather than add a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerTime = System.currentTimeMillis() + ALARM_INTERVAL_FIRST_TIME;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Fires once; this method schedules no repeat itself.
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
            );
            Log.wtf(TAG, "Exact alarm set (+15min)");
        } else {
            Log.e(TAG, "AlarmManager is null");
        }
    }

    // Push Notification ////////////////////////////////////////////////////

    public static void sendPushRandomText(Context context, int pushNotificationId) {
        // Both helpers pick a random Push from getPush and differ only in the ongoing flag passed
        // to sendPushText.
        sendPushText(context, pushNotificationId, getPush(context), false);
    }

    public static void sendOngoingPushRandomText(Context context, int pushNotificationId) {
        sendPushText(context, pushNotificationId, getPush(context), true);
    }

    public static void sendPushText(Context context, int pushNotificationId, Push push, boolean ongoing){
        if (!isInitialized){
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Clears the app's previously posted notifications before building the new one. This
        // happens even when the post below is skipped for permission or visibility.
        notificationManager.cancelAll();

        RemoteViews notificationLayout = buildRemoteViews(context, push);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, MoonNotifications.getMoonNotificationsConfig().getChannelId())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_att)
                        .setCustomContentView(notificationLayout)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setLocalOnly(true)
                        .setAutoCancel(true);


        // An ongoing push overrides the auto-cancel set above, so it remains after a tap.
        if (ongoing) {
            builder.setAutoCancel(false);
            builder.setOngoing(true);
        }

        // The isXiaomi check uses the fuller big layout for heads-up; other devices get
        // buildHeadsUpRemoteViews, which picks its own layout by SDK level.
        if (NotificationUtils.isXiaomi(context)){
            builder.setCustomHeadsUpContentView(buildBigRemoteViews(context, push));
        }
        else {
            builder.setCustomHeadsUpContentView(buildHeadsUpRemoteViews(context, push));
        }

        // Same condition as the service notification's layout choice, so the decorated frame is
        // applied on Android 12+ or when the isXiaomi check passes.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S || NotificationUtils.isXiaomi(context))) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        Intent intent = new Intent(context, MoonNotifications.getMoonNotificationsConfig().getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PushType name, such as "Clean" or "Optimize", becomes the action the activity
        // receives. With the fixed request code 56215, FLAG_UPDATE_CURRENT refreshes the extras of
        // any matching PendingIntent.
        intent.setAction(push.getPushType().name());
        intent.putExtra("frompush", true);

        int flag;
        // FLAG_IMMUTABLE is added from Android 12, where PendingIntents must declare mutability.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) { flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE; }
        else flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 56215, new Intent[]{intent}, flag);

        // A full-screen intent, with highPriority set to true, is attached only when the install
        // referrer reports the hard flow.
        if (MoonInstallReferrer.isFlowHard(context)) {
            Intent fullScreenIntent = new Intent();
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent,
                    flag);
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }
        builder.setContentIntent(pendingIntent);

        boolean canNotify = checkPermissions(context);
        // Posts only when notifications are enabled and EasyActivity reports the app not visible;
        // otherwise nothing is shown.
        if (canNotify && !EasyActivity.isAppVisible()) {
            notificationManager.notify(pushNotificationId, builder.build());
        }
    }

    /**
     * Collapsed view: fills only the title and button, never the body text.
     */
    private static RemoteViews buildRemoteViews(Context context, Push pushObject) {
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), getLayoutIdForSmallNotification(context));
        notificationLayout.setTextViewText(R.id.notifyTitle, pushObject.getTitle());
        notificationLayout.setTextViewText(R.id.notifyButton, pushObject.getButton());
        return notificationLayout;
    }

    private static int getLayoutIdForSmallNotification(Context context){
        // Always the same layout; context is not consulted.
        return R.layout.t_push_layout_small_o;
    }

    private static RemoteViews buildHeadsUpRemoteViews(Context context, Push pushObject) {
        int remoteViewId = R.layout.t_push_layout_headsup;
        // On Android 12+ without the isXiaomi check, the compact heads-up layout shows title and
        // button only. Otherwise the big_xi layout is used, which also gets the body text.
        if (NotificationUtils.isXiaomi(context) || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            remoteViewId = R.layout.t_push_layout_big_xi;
        }
        RemoteViews bigNotificationLayout = new RemoteViews(context.getPackageName(), remoteViewId);
        bigNotificationLayout.setTextViewText(R.id.big_title, pushObject.getTitle());

        if (NotificationUtils.isXiaomi(context) || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
            bigNotificationLayout.setTextViewText(R.id.big_text, pushObject.getText());
        bigNotificationLayout.setTextViewText(R.id.big_button, pushObject.getButton());
        return bigNotificationLayout;
    }

    private static RemoteViews buildBigRemoteViews(Context context, Push pushObject) {
        int remoteViewId = R.layout.t_push_layout_big;
        // Reached from sendPushText only when the isXiaomi check passes, so the big_xi branch here
        // applies only to other callers on pre-12 devices. Title, text and button are always
        // filled.
        if (!NotificationUtils.isXiaomi(context) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S){
            remoteViewId = R.layout.t_push_layout_big_xi;
        }
        RemoteViews bigNotificationLayout = new RemoteViews(context.getPackageName(), remoteViewId);
        bigNotificationLayout.setTextViewText(R.id.big_title, pushObject.getTitle());
        bigNotificationLayout.setTextViewText(R.id.big_text, pushObject.getText());
        bigNotificationLayout.setTextViewText(R.id.big_button, pushObject.getButton());
        return bigNotificationLayout;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under id, for example the pushNotificationId given to
        // sendPushText.
        manager.cancel(id);
    }
    /**
     * Picks one index n from 0 to 9 and uses it in all four parallel arrays, so title, text,
     * button and type stay paired. The arrays must keep equal length, ten, to match nextInt(10).
     * Six of the ten entries are Clean and four are Optimize, so Clean comes up 60% of the time.
     */
    public static Push getPush(Context context){
        int[] titles = {
                R.string.push_title_1,
                R.string.push_title_2,
                R.string.push_title_3,
                R.string.push_title_4,
                R.string.push_title_5,
                R.string.push_title_6,
                R.string.push_title_7,
                R.string.push_title_8,
                R.string.push_title_9,
                R.string.push_title_10
        };


        int[] texts = {
                R.string.push_text_1,
                R.string.push_text_2,
                R.string.push_text_3,
                R.string.push_text_4,
                R.string.push_text_5,
                R.string.push_text_6,
                R.string.push_text_7,
                R.string.push_text_8,
                R.string.push_text_9,
                R.string.push_text_10
        };

        int[] buttons = {
                R.string.push_button_1,
                R.string.push_button_2,
                R.string.push_button_3,
                R.string.push_button_4,
                R.string.push_button_5,
                R.string.push_button_6,
                R.string.push_button_7,
                R.string.push_button_8,
                R.string.push_button_9,
                R.string.push_button_10
        };

        PushType[] types = {
                PushType.Clean,
                PushType.Optimize,
                PushType.Clean,
                PushType.Optimize,
                PushType.Clean,
                PushType.Clean,
                PushType.Clean,
                PushType.Clean,
                PushType.Optimize,
                PushType.Optimize
        };

        Random rand = new Random();
        int n = rand.nextInt(10);

        return new Push(context.getString(titles[n]), context.getString(texts[n]),
                context.getString(buttons[n]), types[n]);
    }

    // NOTIFICATION CHANNELS ///////////////////////////////////////////////////////
    public static void createHighNotificationChannel(Context context, String appName, String channelDescription, String channelId) {
        // Creating a channel with an existing id does not change its importance; it only updates
        // the name and description. Calling init again therefore leaves earlier channels intact.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                appName,
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
    public static void createServiceNotificationChannel(Context context) {
        String appName = MoonNotifications.getMoonNotificationsConfig().getAppName();
        String channelDescription = MoonNotifications.getMoonNotificationsConfig().getChannelDescription();

        // High importance but silent. Since an existing channel's sound, vibration, lights and
        // badge are kept on re-creation, changing these settings only takes effect for a new
        // channel id or a fresh install.
        NotificationChannel channel = new NotificationChannel(
                MoonNotifications.getMoonNotificationsConfig().getChannelIdService(),
                appName,
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(channelDescription);
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.enableLights(false);
        channel.setSound(null, null);
        channel.setVibrationPattern(null);
        // Register the channel with the system
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public void savePreferences(Context context, String key, String value) {
        // Writes to the "MyPrefs" file; apply() commits to memory at once and to disk
        // asynchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String loadPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns the literal "default" when the key has never been saved.
        return sharedPreferences.getString(key, "default");
    }

    /**
     * Adds occurrence counts onto whatever the map already holds. For example, ["a","b","a"] into
     * an empty map gives a=2 and b=1, and a key already holding 3 would end at 3 plus its
     * occurrences. A key mapped to null would throw on unboxing.
     */
    public void processListAndMap(List<String> list, Map<String, Integer> map) {
        for (String item : list) {
            if (map.containsKey(item)) {
                int count = map.get(item);
                map.put(item, count + 1);
            } else {
                map.put(item, 1);
            }
        }
    }

    public void showToastMessages(Context context, List<String> messages) {
        for (String message : messages) {
            // Only messages longer than ten characters are toasted; for example "hello" (5) is
            // logged, while "hello world" (11) is shown. A null entry throws.
            if (message.length() > 10) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Log.d("ComplexClass", "Message too short: " + message);
            }
        }
    }

    public List<String> filterAndTransformArray(String[] items) {
        List<String> filteredList = new ArrayList<>();
        for (String item : items) {
            // The checks are case-sensitive and the first has priority: "Apple" becomes "apple",
            // "fizZ" becomes "FIZZ", "AZ" becomes "az", and "apple" is dropped. Case is converted
            // with the default locale.
            if (item.startsWith("A")) {
                filteredList.add(item.toLowerCase());
            } else if (item.endsWith("Z")) {
                filteredList.add(item.toUpperCase());
            }
        }
        return filteredList;
    }
}
