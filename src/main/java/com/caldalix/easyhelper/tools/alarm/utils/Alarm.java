package com.caldalix.easyhelper.tools.alarm.utils;

import java.util.Locale;

/**
 * One saved alarm: its id, the time of day it rings at and whether it is switched on.
 */
public class Alarm {
    private final int id;
    private final int hourOfDay;
    private final int minutes;
    private boolean enabled;

    public Alarm(int id, int hourOfDay, int minutes, boolean enabled) {
        this.id = id;
        this.hourOfDay = hourOfDay;
        this.minutes = minutes;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinutes() {
        return minutes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 24-hour time with two digits each, e.g. 7 and 5 give "07:05".
     */
    public String getTimeText() {
        return String.format(Locale.US, "%02d:%02d", hourOfDay, minutes);
    }
}
