package com.caldalix.easyhelper.tools.alarm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldalix.easyhelper.main.NotificationUtils;

/**
 * Rings a saved alarm at its time: posts the full-screen notification that opens AlarmActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra(AlarmUtils.EXTRA_ALARM_ID, -1);

        // Loading here also fills the list AlarmActivity reads through findAlarmById.
        AlarmUtils.loadAlarmList(context);
        Alarm alarm = AlarmUtils.findAlarmById(alarmId);
        if (alarm == null || !alarm.isEnabled()) {
            Log.wtf(TAG, "Alarm " + alarmId + " is gone or off, not ringing");
            return;
        }

        // An alarm rings once at its next occurrence, so it is shown as off after it rang.
        AlarmUtils.setAlarmEnabled(context, alarmId, false);
        NotificationUtils.showAlarmNotification(context, alarm);
    }
}
