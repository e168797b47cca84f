package com.caldalix.easyhelper.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.alarm.AlarmActivity;
import com.caldalix.easyhelper.tools.alarm.utils.Alarm;
import com.caldalix.easyhelper.tools.alarm.utils.AlarmUtils;

/**
 * The alarm tool's notification: posted on its own channel when an alarm rings, cancelled when
 * the alarm screen is dismissed.
 */
public class NotificationUtils {

    private static final String ALARM_CHANNEL_ID = "alarm_channel";

    /**
     * One id for every alarm, so cancelNotification needs no alarm and a newer alarm replaces an
     * older one still showing.
     */
    private static final int ALARM_NOTIFICATION_ID = 7001;

    public static void showAlarmNotification(Context context, Alarm alarm) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createAlarmChannel(context, manager);

        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra(AlarmUtils.EXTRA_ALARM_ID, alarm.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The alarm id is the request code, so each alarm's PendingIntent carries its own id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, ALARM_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.alarm_title))
                .setContentText(String.format(context.getString(R.string.alarm_text), alarm.getTimeText()))
                .setSmallIcon(R.drawable.ic_alarm)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                // Opens the alarm screen at once when the device is locked or idle; otherwise it
                // shows as a heads-up that opens it on a tap.
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        manager.notify(ALARM_NOTIFICATION_ID, notification);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ALARM_NOTIFICATION_ID);
    }

    private static void createAlarmChannel(Context context, NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(
                ALARM_CHANNEL_ID,
                context.getString(R.string.alarm_title),
                NotificationManager.IMPORTANCE_HIGH
        );
        manager.createNotificationChannel(channel);
    }
}
