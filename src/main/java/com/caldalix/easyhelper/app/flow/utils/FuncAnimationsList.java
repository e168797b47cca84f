/*
 * Keeps a process-wide, lazily built catalogue of splash animations grouped by feature prefix
 * ("battery", "phone_optimization", "cache", "cpu"), each group holding raw resource entries. The
 * first lookup through getAnimation or getAllAnimationsByPrefix builds the catalogue and shuffles
 * each group once, so the order is random per process but stable afterwards. getAnimation maps a
 * step number onto its group by remainder, cycling through the shuffled list. The instance methods
 * are independent helpers for Toasts, summing, reading the device model, saving to the "MyPrefs"
 * preferences file, substring filtering and debug logging.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FuncAnimationsList {

    /**
     * Null until first use; holds the prefix groups in insertion order, and lookups return the
     * first group whose prefix matches.
     */
    private static List<FuncAnimations> funcAnimations;


    private static void initAnimations() {
        funcAnimations = new ArrayList<>();

        List<SplashAnimation> batteryAnimation = new ArrayList<>();
        batteryAnimation.add(new SplashAnimation(R.raw.battery1, 80));
        batteryAnimation.add(new SplashAnimation(R.raw.battery2, 90));
        batteryAnimation.add(new SplashAnimation(R.raw.battery3, 90));
        batteryAnimation.add(new SplashAnimation(R.raw.battery4, 300));
        batteryAnimation.add(new SplashAnimation(R.raw.battery5, 70));
        // Shuffling here, during one-time initialisation, fixes each group's order for the rest of
        // the process, so repeated calls with the same step return the same entry.
        Collections.shuffle(batteryAnimation);
        funcAnimations.add(new FuncAnimations("battery", batteryAnimation));

        List<SplashAnimation> phoneOptimizationAnimation = new ArrayList<>();
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket1, 80));
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket2, 100));
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket3, 150));
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket4, 120));
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket5, 100));
        phoneOptimizationAnimation.add(new SplashAnimation(R.raw.rocket6, 100));
        Collections.shuffle(phoneOptimizationAnimation);
        funcAnimations.add(new FuncAnimations("phone_optimization", phoneOptimizationAnimation));

        List<SplashAnimation> cacheAnimation = new ArrayList<>();
        cacheAnimation.add(new SplashAnimation(R.raw.memory1, 100));
        cacheAnimation.add(new SplashAnimation(R.raw.memory2, 100));
        cacheAnimation.add(new SplashAnimation(R.raw.memory3, 200));
        cacheAnimation.add(new SplashAnimation(R.raw.memory6, 95));
        cacheAnimation.add(new SplashAnimation(R.raw.memory7, 80));
        cacheAnimation.add(new SplashAnimation(R.raw.memory8, 100));
        Collections.shuffle(cacheAnimation);
        funcAnimations.add(new FuncAnimations("cache", cacheAnimation));

        List<SplashAnimation> cpuAnimation = new ArrayList<>();
        cpuAnimation.add(new SplashAnimation(R.raw.cpu1, 150));
        cpuAnimation.add(new SplashAnimation(R.raw.cpu2, 150));
        cpuAnimation.add(new SplashAnimation(R.raw.cpu7, 80));
        cpuAnimation.add(new SplashAnimation(R.raw.cpu4, 100));
        cpuAnimation.add(new SplashAnimation(R.raw.cpu5, 100));
        cpuAnimation.add(new SplashAnimation(R.raw.cpu6, 120));
        Collections.shuffle(cpuAnimation);
        funcAnimations.add(new FuncAnimations("cpu", cpuAnimation));
    }

    public static SplashAnimation getAnimation(String prefix, int stepNumber) {
        // Lazy initialisation: the catalogue is built on whichever lookup reaches here first.
        if (funcAnimations == null) {
            initAnimations();
        }

        for (FuncAnimations funcAnimation : funcAnimations) {
            if (funcAnimation.getPrefix().equals(prefix)) {
                return getAnimationFromList(funcAnimation.getAnimationList(), stepNumber);
            }
        }
        // An unknown prefix, including one differing only in case, yields null, so callers must
        // check the result.
        return null;
    }

    private static SplashAnimation getAnimationFromList(List<SplashAnimation> animations, int stepNumber) {
        // Wraps the step onto the list: for battery's 5 entries step 7 gives index 2 and step 5
        // gives index 0. A negative step gives a negative remainder and get throws.
        int index = stepNumber % animations.size();
        return animations.get(index);
    }

    public static List<SplashAnimation> getAllAnimationsByPrefix(String prefix) {
        if (funcAnimations == null) {
            initAnimations();
        }

        for (FuncAnimations funcAnimation : funcAnimations) {
            if (funcAnimation.getPrefix().equals(prefix)) {
                // Returns the stored list itself, so changes made by the caller alter what later
                // lookups see.
                return funcAnimation.getAnimationList();
            }
        }
        return null;
    }

    public void displayToast(Context context, String message) {
        // Проверка на null или пустое сообщение
        if (context == null || message == null || message.isEmpty()) {
            return;
        }

        // Отображение Toast
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sums with int arithmetic, so large totals wrap; a null array counts as 0.
     */
    public int calculateSum(int[] numbers) {
        // Проверка на null
        if (numbers == null) {
            return 0;
        }

        int sum = 0;

        // Цикл for для суммирования
        for (int number : numbers) {
            sum += number;
        }

        return sum;
    }

    public String getDeviceModel() {
        // Получение производителя устройства
        String manufacturer = Build.MANUFACTURER;
        // Получение модели устройства
        String model = Build.MODEL;

        // Проверка на наличие производителя в названии модели
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is kept; null or empty input gives an
     * empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public boolean saveToPreferences(Context context, String key, String value) {
        // Проверка на null контекста, ключа или значения
        if (context == null || key == null || value == null) {
            return false;
        }

        // Получение SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Редактирование и сохранение данных
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);

        // Возвращаем результат сохранения
        return editor.commit();
    }

    public List<String> filterList(List<String> inputList, String filter) {
        List<String> filteredList = new ArrayList<>();

        // Проверка на null входных параметров
        if (inputList == null || filter == null) {
            return filteredList;
        }

        // Цикл по элементам входного списка
        for (String item : inputList) {
            // Проверка на наличие подстроки фильтра в элементе списка
            if (item.toLowerCase().contains(filter.toLowerCase())) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    public void logDebugMessage(String tag, String message) {
        // Проверка на null тега или сообщения
        if (tag == null || message == null) {
            return;
        }

        // Логирование сообщения
        Log.d(tag, message);
    }

    /**
     * Pairs a prefix with its animation list; the list is stored by reference, not copied.
     */
    public static class FuncAnimations {
        private final String prefix;
        private final List<SplashAnimation> animationList;

        public FuncAnimations(String prefix, List<SplashAnimation> animationList) {
            this.prefix = prefix;
            this.animationList = animationList;
        }

        public String getPrefix() {
            return prefix;
        }

        public List<SplashAnimation> getAnimationList() {
            return animationList;
        }
    }
}
