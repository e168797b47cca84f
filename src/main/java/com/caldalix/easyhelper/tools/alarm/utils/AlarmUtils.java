package com.caldalix.easyhelper.tools.alarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the alarm list in the app's preferences and schedules each switched-on alarm with
 * AlarmManager at its next occurrence.
 */
public class AlarmUtils {

    private static final String TAG = "AlarmUtils";

    /**
     * The intent extra naming the alarm, read by AlarmReceiver and AlarmActivity.
     */
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    private static final String PREFS_NAME = "alarms";
    private static final String KEY_ALARM_LIST = "alarm_list";

    /**
     * The list as last loaded or changed. findAlarmById searches only this copy.
     */
    private static List<Alarm> alarmList = new ArrayList<>();

    public static void loadAlarmList(Context context) {
        List<Alarm> alarms = new ArrayList<>();
        String json = getPreferences(context).getString(KEY_ALARM_LIST, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                alarms.add(new Alarm(item.getInt("id"), item.getInt("hour"),
                        item.getInt("minutes"), item.getBoolean("enabled")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Can't read the saved alarms", e);
        }
        alarmList = alarms;
    }

    public static List<Alarm> getAlarmList() {
        return alarmList;
    }

    /**
     * Saves a new alarm at the end of the list and, when it is on, schedules it.
     */
    public static Alarm addAlarm(Context context, int hourOfDay, int minutes, boolean enabled) {
        // Reloaded first so an alarm changed elsewhere (the receiver switches rung alarms off) is
        // not overwritten by an older copy.
        loadAlarmList(context);

        int id = 1;
        for (Alarm alarm : alarmList) {
            id = Math.max(id, alarm.getId() + 1);
        }

        Alarm alarm = new Alarm(id, hourOfDay, minutes, enabled);
        alarmList.add(alarm);
        saveAlarmList(context);

        if (enabled) {
            scheduleAlarm(context, alarm);
        }
        return alarm;
    }

    public static Alarm findAlarmById(int alarmId) {
        for (Alarm alarm : alarmList) {
            if (alarm.getId() == alarmId) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Switches an alarm on (scheduling it) or off (cancelling it) and saves the list.
     */
    public static void setAlarmEnabled(Context context, int alarmId, boolean enabled) {
        loadAlarmList(context);
        Alarm alarm = findAlarmById(alarmId);
        if (alarm == null) {
            Log.e(TAG, "No alarm with id " + alarmId);
            return;
        }

        alarm.setEnabled(enabled);
        saveAlarmList(context);

        if (enabled) {
            scheduleAlarm(context, alarm);
        } else {
            cancelAlarm(context, alarm);
        }
    }

    /**
     * Cancels an alarm's schedule and removes it from the saved list.
     */
    public static void removeAlarm(Context context, int alarmId) {
        loadAlarmList(context);
        Alarm alarm = findAlarmById(alarmId);
        if (alarm == null) {
            Log.e(TAG, "No alarm with id " + alarmId);
            return;
        }

        cancelAlarm(context, alarm);
        alarmList.remove(alarm);
        saveAlarmList(context);
    }

    private static void scheduleAlarm(Context context, Alarm alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "AlarmManager is null");
            return;
        }

        long triggerTime = getNextOccurrence(alarm);
        // setExactAndAllowWhileIdle rings on time even in Doze. It rings once; the receiver then
        // switches the alarm off.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, getPendingIntent(context, alarm));
        Log.wtf(TAG, "Alarm " + alarm.getId() + " set for " + alarm.getTimeText());
    }

    private static void cancelAlarm(Context context, Alarm alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "AlarmManager is null");
            return;
        }

        alarmManager.cancel(getPendingIntent(context, alarm));
        Log.wtf(TAG, "Alarm " + alarm.getId() + " cancelled");
    }

    /**
     * Today at the alarm's time, or tomorrow when that time has already come.
     */
    private static long getNextOccurrence(Alarm alarm) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.getHourOfDay());
        next.set(Calendar.MINUTE, alarm.getMinutes());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }

    /**
     * The alarm id is the request code, so each alarm has its own PendingIntent and cancelling one
     * leaves the others scheduled.
     */
    private static PendingIntent getPendingIntent(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ALARM_ID, alarm.getId());
        return PendingIntent.getBroadcast(context, alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void saveAlarmList(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (Alarm alarm : alarmList) {
                JSONObject item = new JSONObject();
                item.put("id", alarm.getId());
                item.put("hour", alarm.getHourOfDay());
                item.put("minutes", alarm.getMinutes());
                item.put("enabled", alarm.isEnabled());
                array.put(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Can't write the alarms", e);
            return;
        }

        getPreferences(context).edit().putString(KEY_ALARM_LIST, array.toString()).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
