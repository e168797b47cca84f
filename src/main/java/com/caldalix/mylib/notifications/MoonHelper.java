/*
 * Contract for supplying a notification's progress value from a Context.
 */
package com.caldalix.mylib.notifications;

import android.content.Context;

public interface MoonHelper {
    int getProgressForNotification(Context context);
}
