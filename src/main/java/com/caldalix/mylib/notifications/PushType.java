/*
 * The three kinds of push a Push can carry.
 */
package com.caldalix.mylib.notifications;

public enum PushType {
    Clean, Optimize, Reminder
}
