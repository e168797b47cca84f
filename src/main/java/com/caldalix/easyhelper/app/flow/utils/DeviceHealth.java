/*
 * Drives a health gauge made of a progress bar, a percent label and a hint label. setProgress
 * picks the bar's drawable by value band, sets the hint and the label, and records the value in a
 * static field shared by every instance. increaseProgressTo reads that shared value as its
 * starting point. It either jumps straight to the target or runs an inner Animation whose frames
 * call setProgress, so the stored value follows the animation. The remaining methods show a Toast,
 * sum a list, write a string to the "MyAppPrefs" preferences file and filter strings by length,
 * and touch none of the gauge state.
 */
package com.caldalix.easyhelper.app.flow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceHealth {

    ProgressBar mainPB;
    Drawable red, orange, green;
    TextView perc, hint;
    /**
     * Static, so every DeviceHealth instance reads and writes the same value; it is the start
     * point increaseProgressTo animates from, and stays 0 until setProgress first runs.
     */
    static int healthNow;

    public DeviceHealth(ProgressBar pb, TextView perc, TextView hint, Drawable red, Drawable orange, Drawable green) {
        mainPB = pb;
        this.perc = perc;
        this.red = red;
        this.orange = orange;
        this.green = green;
        this.hint = hint;

        // Fixing the maximum at 100 lets values passed to setProgress be shown directly as
        // percentages.
        mainPB.setMax(100);
    }

    public void setProgress(int number) {

        healthNow = number;

        // Bands: below 50 red, 50 to 90 inclusive orange, above 90 green; e.g. 90 stays orange and
        // 91 turns green.
        if (number < 50) {
            mainPB.setProgressDrawable(red);
        }
        if (number >= 50 && number <= 90) {
            mainPB.setProgressDrawable(orange);
        }
        if (number > 90) {
            mainPB.setProgressDrawable(green);
        }

        setHintForProgress(number);

        this.perc.setText(number + "%");

        mainPB.setProgress(number);
    }

    /**
     * Thresholds are checked from the top down, so 85 gives hint 4 and 65 gives hint 3; below 40
     * none match and the hint keeps whatever text it had.
     */
    private void setHintForProgress(int number) {

        if (number >= 80) {
            hint.setText(R.string.hf_health_hint_4);
        } else if (number >= 60) {
            hint.setText(R.string.hf_health_hint_3);
        } else if (number >= 40) {
            hint.setText(R.string.hf_health_hint_2);
        }

    }

    public void increaseProgressTo(int number) {
        int start = healthNow;

        Log.wtf("increaseProgressTo", "Try to increase from" + start + " to " + number);
        // Only an increase is animated; an equal or lower target is applied at once through
        // setProgress.
        if (number > start) {
            ProgressBarAnimation anim = new ProgressBarAnimation(start, number);
            anim.setDuration(2000);
            mainPB.startAnimation(anim);
        } else {
            setProgress(number);
        }
    }

    public void displayMessage(Context context, String message, int length) {
        // Проверка на null или пустое сообщение
        if (context == null || message == null || message.isEmpty()) {
            Log.e("ComplexClass", "Invalid input for displayMessage");
            return;
        }

        // Отображение Toast
        Toast.makeText(context, message, length).show();
    }

    /**
     * Each Integer is unboxed during the loop, so a null element throws NullPointerException; a
     * null or empty list returns 0.
     */
    public int calculateSum(List<Integer> numbers) {
        // Проверка на null или пустоту списка
        if (numbers == null || numbers.isEmpty()) {
            return 0;
        }

        int sum = 0;

        // Итерация по элементам списка и суммирование
        for (int number : numbers) {
            sum += number;
        }

        return sum;
    }

    public void saveData(Context context, String key, String value) {
        // Проверка на null
        if (context == null || key == null || value == null) {
            return;
        }

        // Получение SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

        // Запись данных
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes asynchronously and reports no result.
        editor.apply();
    }

    public List<String> filterStrings(String[] inputArray, int threshold) {
        // Проверка на null
        List<String> filteredList = new ArrayList<>();
        if (inputArray == null) {
            return filteredList; // Возвращаем пустой список в случае null
        }

        // Проход по элементам массива
        for (String str : inputArray) {
            // Проверка на null и длину строки
            if (str != null && str.length() >= threshold) {
                filteredList.add(str);
            }
        }

        return filteredList;
    }

    /**
     * Interpolates from start to target over the animation's duration and feeds each frame's value
     * to the outer setProgress, which updates colour, hint, label and the shared healthNow as it
     * goes.
     */
    private class ProgressBarAnimation extends Animation {

        private float from;
        private float to;

        public ProgressBarAnimation(float from, float to) {
            super();
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With from 40, to 80 and interpolatedTime 0.5 this gives 60; the cast truncates, so
            // e.g. 59.9 shows as 59.
            float value = from + (to - from) * interpolatedTime;

            setProgress((int) value);
        }
    }
}
