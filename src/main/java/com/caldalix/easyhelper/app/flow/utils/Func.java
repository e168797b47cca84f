/*
 * Holds one feature's step-based progress: a fixed total, a completed count, a completion
 * timestamp and a menu pulse flag, plus a map of resource ids and a per-step list of string-array
 * ids. The current step is always the completed count plus one, and it selects both the title text
 * and which step array getSplashStepsTexts loads. The class only stores values; loading, saving
 * and expiry are done by callers through its setters. A few helpers also read and write the
 * "MyAppPrefs" file, build Fibonacci lists, test primes and log int arrays.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class Func {

    public enum ResourceKey {
        TITLE,
        MENU_ICON,
        START_IMAGE,
        START_H1,
        H1,
        START_ARR
    }

    private final String prefix;
    private final int totalSteps;
    private int stepsCompleted = 0;
    private boolean mainMenuCompleted = false;
    private final EnumMap<ResourceKey, Integer> resources;
    private final List<Integer> stepsListArrIds;
    private boolean menuPulsed = false;
    private long completeTimestamp;

    public Func(String prefix, int totalSteps, EnumMap<ResourceKey, Integer> resources, List<Integer> stepsArray) {
        this.prefix = prefix;
        this.totalSteps = totalSteps;
        this.resources = resources;
        this.stepsListArrIds = stepsArray;
    }

    public int getFuncResId(ResourceKey key) {
        // A key absent from the map yields -1; the null check also maps a key explicitly stored
        // with a null value to -1.
        Integer resId = resources.getOrDefault(key, -1);
        return resId != null ? resId : -1;
    }

    public void setMenuPulsed(boolean menuPulsed) {
        this.menuPulsed = menuPulsed;
    }

    public boolean isMenuPulsed() {
        return menuPulsed;
    }

    public long getCompleteTimestamp() {
        return completeTimestamp;
    }

    public void setStepsCompleted(int stepsCompleted) {
        this.stepsCompleted = stepsCompleted;
    }

    public void setCompleteTimestamp(long completeTimestamp) {
        this.completeTimestamp = completeTimestamp;
    }

    public void stepCompleted() {
        stepsCompleted++;
    }

    /**
     * One-based: with 3 steps completed this returns 4, and with all 10 of 10 done it returns 11.
     */
    public int getCurrentStep() {
        return stepsCompleted + 1;
    }

    public void setMainMenuCompleted(boolean flag) {
        this.mainMenuCompleted = flag;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getStepsCompleted() {
        return stepsCompleted;
    }

    public boolean isMainMenuCompleted() {
        return mainMenuCompleted;
    }

    /**
     * Uses equality, so the count must be exactly totalSteps to read as completed.
     */
    public boolean isFuncCompleted() {
        return stepsCompleted == totalSteps;
    }

    public String getSplashTitleString(Context context) {
        // While 3 of 10 steps are done this formats "4/10" into the hf_steps_executing string.
        return context.getString(R.string.hf_steps_executing, this.getCurrentStep() + "/" + totalSteps);
    }

    public String getStepsFinishedString(Context context) {
        return context.getString(R.string.hf_steps_finished, stepsCompleted + "/" + totalSteps);
    }

    public String[] getSplashStepsTexts(Context ctx) {
        // The index is getCurrentStep() - 1, i.e. stepsCompleted, so step arrays are read in
        // order; once all steps are done the index equals the list size and get throws
        // IndexOutOfBoundsException, so call this only before completion.
        return ctx.getResources().getStringArray(stepsListArrIds.get(this.getCurrentStep() - 1));
    }

    public String[] getStartTexts(Context ctx) {
        // If START_ARR is missing, getFuncResId returns -1 and getStringArray throws
        // Resources.NotFoundException.
        return ctx.getResources().getStringArray(this.getFuncResId(ResourceKey.START_ARR));
    }

    public void storeDataInPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveDataFromPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Returns the literal "Default" when the key has never been stored.
        return sharedPreferences.getString(key, "Default");
    }

    public List<Integer> generateFibonacciSequence(int limit) {
        List<Integer> sequence = new ArrayList<>();
        if (limit <= 0) {
            return sequence;
        }
        sequence.add(0);
        if (limit == 1) {
            return sequence;
        }
        sequence.add(1);

        // Each term is the sum of the previous two; limit 5 gives 0, 1, 1, 2, 3. Limits above 47
        // produce values that wrap past the int range.
        for (int i = 2; i < limit; i++) {
            sequence.add(sequence.get(i - 1) + sequence.get(i - 2));
        }
        return sequence;
    }

    public boolean isPrime(int number) {
        if (number <= 1) {
            return false;
        }
        // Trial division up to the square root suffices: 9 fails at i = 3, while 7 passes i = 2
        // and stops because 3 exceeds sqrt(7).
        for (int i = 2; i <= Math.sqrt(number); i++) {
            if (number % i == 0) {
                return false;
            }
        }
        return true;
    }

    public void logArrayContents(String tag, int[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each value is followed by a space, so the logged text ends with one; a null array throws
        // NullPointerException.
        for (int item : array) {
            stringBuilder.append(item).append(" ");
        }
        Log.d(tag, stringBuilder.toString());
    }

}
