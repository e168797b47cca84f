/*
 * Owns the four step-based features (phone optimization, CPU, cache, battery), each built with ten
 * step arrays and its resource ids, and restores their saved progress when constructed.
 * Construction order matters: the Func list must exist before storage is created and
 * loadAllFuncsProgressAndTimestamp runs over it. That load resets any fully completed feature
 * older than twelve hours to zero steps. Callers then read features by prefix or in list order,
 * mark the first unfinished one for a menu pulse, persist single features via saveFunc, and read
 * an overall percentage that starts at 20. Extra helpers handle the "AppPrefs" preferences file,
 * Toasts, random numbers, palindromes, logging and factorials.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

public class FuncWorker {

    /**
     * List order is phone optimization, CPU, cache, battery; setPulsedFunc depends on this order
     * and getTotalProgress on its contents.
     */
    private final List<Func> funcs;
    FuncWorkerStorage funcWorkerStorage;

    /**
     * Each factory passes this as the total and supplies exactly this many step arrays, which
     * keeps Func.getSplashStepsTexts in range for steps 1 to 10.
     */
    private final int MAX_STEPS = 10;

    public FuncWorker(Context context) {
        this.funcs = new ArrayList<>();

        this.funcs.add(createPhoneOptimizationFunc());
        this.funcs.add(createCpuFunc());
        this.funcs.add(createCacheFunc());
        this.funcs.add(createBatteryFunc());

        this.funcWorkerStorage = new FuncWorkerStorage(context);
        // Must run after storage is assigned, since it reads every feature's saved values through
        // it.
        loadAllFuncsProgressAndTimestamp();
    }

    private Func createBatteryFunc() {
        EnumMap<Func.ResourceKey, Integer> resources = new EnumMap<>(Func.ResourceKey.class);
        resources.put(Func.ResourceKey.TITLE, R.string.hf_battery_title);
        resources.put(Func.ResourceKey.MENU_ICON, R.drawable.ic_battery);
        resources.put(Func.ResourceKey.START_IMAGE, R.drawable.battery_image);
        resources.put(Func.ResourceKey.START_H1, R.string.hf_battery_start_h1);
        resources.put(Func.ResourceKey.H1, R.string.hf_battery_h1);
        resources.put(Func.ResourceKey.START_ARR, R.array.battery_start);
        List<Integer> steps = new ArrayList<>();
        steps.add(R.array.battery_step_1);
        steps.add(R.array.battery_step_2);
        steps.add(R.array.battery_step_3);
        steps.add(R.array.battery_step_4);
        steps.add(R.array.battery_step_5);
        steps.add(R.array.battery_step_6);
        steps.add(R.array.battery_step_7);
        steps.add(R.array.battery_step_8);
        steps.add(R.array.battery_step_9);
        steps.add(R.array.battery_step_10);

        // The prefix also keys getFuncByPrefix and the FuncAnimationsList groups, so it must match
        // those strings exactly.
        return new Func("battery", MAX_STEPS, resources, steps);
    }

    private Func createCacheFunc() {
        EnumMap<Func.ResourceKey, Integer> resources = new EnumMap<>(Func.ResourceKey.class);
        resources.put(Func.ResourceKey.TITLE, R.string.hf_cache_title);
        resources.put(Func.ResourceKey.MENU_ICON, R.drawable.ic_memory);
        resources.put(Func.ResourceKey.START_IMAGE, R.drawable.memory_image);
        resources.put(Func.ResourceKey.START_H1, R.string.hf_cache_start_h1);
        resources.put(Func.ResourceKey.H1, R.string.hf_cache_h1);
        resources.put(Func.ResourceKey.START_ARR, R.array.cache_start);
        List<Integer> steps = new ArrayList<>();
        steps.add(R.array.cache_step_1);
        steps.add(R.array.cache_step_2);
        steps.add(R.array.cache_step_3);
        steps.add(R.array.cache_step_4);
        steps.add(R.array.cache_step_5);
        steps.add(R.array.cache_step_6);
        steps.add(R.array.cache_step_7);
        steps.add(R.array.cache_step_8);
        steps.add(R.array.cache_step_9);
        steps.add(R.array.cache_step_10);

        return new Func("cache", MAX_STEPS, resources, steps);
    }

    private Func createCpuFunc() {
        EnumMap<Func.ResourceKey, Integer> resources = new EnumMap<>(Func.ResourceKey.class);
        resources.put(Func.ResourceKey.TITLE, R.string.hf_cpu_title);
        resources.put(Func.ResourceKey.MENU_ICON, R.drawable.ic_cpu);
        resources.put(Func.ResourceKey.START_IMAGE, R.drawable.cpu_image);
        resources.put(Func.ResourceKey.START_H1, R.string.hf_cpu_start_h1);
        resources.put(Func.ResourceKey.H1, R.string.hf_cpu_h1);
        resources.put(Func.ResourceKey.START_ARR, R.array.cpu_start);
        List<Integer> steps = new ArrayList<>();
        steps.add(R.array.cpu_step_1);
        steps.add(R.array.cpu_step_2);
        steps.add(R.array.cpu_step_3);
        steps.add(R.array.cpu_step_4);
        steps.add(R.array.cpu_step_5);
        steps.add(R.array.cpu_step_6);
        steps.add(R.array.cpu_step_7);
        steps.add(R.array.cpu_step_8);
        steps.add(R.array.cpu_step_9);
        steps.add(R.array.cpu_step_10);

        return new Func("cpu", MAX_STEPS, resources, steps);
    }

    private Func createPhoneOptimizationFunc() {

        EnumMap<Func.ResourceKey, Integer> resources = new EnumMap<>(Func.ResourceKey.class);
        resources.put(Func.ResourceKey.TITLE, R.string.hf_phone_optimization_title);
        resources.put(Func.ResourceKey.MENU_ICON, R.drawable.ic_boost);
        resources.put(Func.ResourceKey.START_IMAGE, R.drawable.optimization_image);
        resources.put(Func.ResourceKey.START_H1, R.string.hf_phone_optimization_start_h1);
        resources.put(Func.ResourceKey.H1, R.string.hf_phone_optimization_h1);
        resources.put(Func.ResourceKey.START_ARR, R.array.phone_optimization_start);

        List<Integer> steps = new ArrayList<>();
        steps.add(R.array.phone_optimization_step_1);
        steps.add(R.array.phone_optimization_step_2);
        steps.add(R.array.phone_optimization_step_3);
        steps.add(R.array.phone_optimization_step_4);
        steps.add(R.array.phone_optimization_step_5);
        steps.add(R.array.phone_optimization_step_6);
        steps.add(R.array.phone_optimization_step_7);
        steps.add(R.array.phone_optimization_step_8);
        steps.add(R.array.phone_optimization_step_9);
        steps.add(R.array.phone_optimization_step_10);

        return new Func("phone_optimization", MAX_STEPS, resources, steps);
    }

    public List<Func> getFuncs() {
        return funcs;
    }

    /**
     * Clears every flag first, then sets it only on the first unfinished feature in list order; if
     * all are finished none is pulsed. E.g. with phone optimization done and CPU at 4 of 10, CPU
     * pulses and cache does not.
     */
    public void setPulsedFunc() {
        boolean pulsedFuncFound = false;
        for (Func func : funcs) {
            func.setMenuPulsed(false);
            if (!func.isFuncCompleted()) {
                if (!pulsedFuncFound) {
                    pulsedFuncFound = true;
                    func.setMenuPulsed(true);
                }
            }
        }
    }

    private void loadAllFuncsProgressAndTimestamp() {
        for (Func func : funcs) {
            int stepsCompleted = funcWorkerStorage.loadFuncStepsCompleted(func);
            long completeTimestamp = funcWorkerStorage.loadFuncCompletedTimestamp(func);

            // Only a fully completed feature can expire; a partial one keeps its stored count and
            // timestamp whatever its age.
            if (stepsCompleted == func.getTotalSteps()) {
                long currentTimeMillis = System.currentTimeMillis();
                // 12 * 60 * 60 * 1000 = 43,200,000 ms; the L suffix makes the product a long.
                long twelveHoursInMillis = 12 * 60 * 60 * 1000L;
                // A completion 43,200,000 ms or more ago counts as expired, so a feature finished
                // exactly twelve hours ago resets.
                boolean isTimeExpired = (currentTimeMillis - completeTimestamp) >= twelveHoursInMillis;

                if (isTimeExpired) {
                    // The reset happens in memory only; nothing is written back here, so the
                    // stored values stay until saveFunc is called for this feature.
                    func.setCompleteTimestamp(0);
                    func.setStepsCompleted(0);
                } else {
                    func.setCompleteTimestamp(completeTimestamp);
                    func.setStepsCompleted(stepsCompleted);
                }
            } else {
                func.setCompleteTimestamp(completeTimestamp);
                func.setStepsCompleted(stepsCompleted);
            }
        }
    }

    public void saveFunc(Func func) {
        funcWorkerStorage.saveFuncProgress(func);
    }

    public int getTotalProgress() {
        int maxSteps = 0;
        int stepsCompleted = 0;
        for (Func func : funcs) {
            maxSteps += func.getTotalSteps();
            stepsCompleted += func.getStepsCompleted();
        }

        // Maps overall progress onto 20..100; with the four features built in the constructor
        // maxSteps is 40, so 10 done gives 20 + 800 / 40 = 40. Integer division truncates, so 1
        // done gives 22 and 3 done gives 26.
        return 20 + ((stepsCompleted * 80) / maxSteps);
    }

    public Func getFuncByPrefix(String prefix) {
        for (Func func : funcs) {
            if (func.getPrefix().equals(prefix)) {
                return func;
            }
        }
        // Null when no feature has that prefix.
        return null;
    }

    public void saveData(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String loadData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Reads the "AppPrefs" file, a different file from the "MyAppPrefs" used by Func and
        // DeviceHealth, and returns "default" if the key is absent.
        return sharedPreferences.getString(key, "default");
    }

    public void showToast(Context context, String message, boolean longDuration) {
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, message, duration).show();
    }

    public List<Integer> generateRandomNumbers(int count, int bound) {
        List<Integer> randomNumbers = new ArrayList<>();
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            // Each value lies in 0 to bound - 1; Random.nextInt throws IllegalArgumentException
            // when bound is not positive.
            randomNumbers.add(random.nextInt(bound));
        }

        return randomNumbers;
    }

    public boolean isPalindrome(String input) {
        if (input == null) {
            return false;
        }
        int len = input.length();
        // Compares mirrored characters up to the middle and is case-sensitive; an empty or
        // one-character string counts as a palindrome.
        for (int i = 0; i < len / 2; i++) {
            if (input.charAt(i) != input.charAt(len - i - 1)) {
                return false;
            }
        }
        return true;
    }

    public void logArrayElements(String[] array) {
        if (array == null || array.length == 0) {
            Log.d("ComplexClass", "Array is empty or null");
            return;
        }

        for (String element : array) {
            Log.d("ComplexClass", "Element: " + element);
        }
    }

    public int calculateFactorial(int n) {
        if (n < 0) {
            return -1; // Неопределено для отрицательных чисел
        }
        int factorial = 1;
        // 0 and 1 skip the loop and return 1; the product exceeds int past 12!, so n of 13 or more
        // gives wrapped values.
        for (int i = 2; i <= n; i++) {
            factorial *= i;
        }
        return factorial;
    }

}
