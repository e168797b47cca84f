package com.caldalix.easyhelper.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Una clase que anima una ProgressBar desde un valor inicial hasta un valor final.
 */
public class ProgressBarAnimator {

    /**
     * El ProgressBar que se animará.
     */
    private final ProgressBar progressBar;

    /**
     * El TextView que mostrará el progreso.
     */
    private final TextView textView;

    /**
     * El objeto ValueAnimator que se encargará de animar la ProgressBar.
     */
    private ValueAnimator animator;

    /**
     * El valor inicial del progreso de la ProgressBar.
     */
    private int start = 0;

    /**
     * El valor final del progreso de la ProgressBar.
     */
    private int end = 100_000;

    /**
     * El valor multi del progreso de la ProgressBar.
     */
    private int multi = 1_000;

    /**
     * El Runnable que se ejecutará cuando la animación comience.
     */
    private Runnable startCallback;

    /**
     * El Runnable que se ejecutará cuando la animación termine.
     */
    private Runnable endCallback;

    /**
     * Constructor que inicializa la ProgressBarAnimator con una ProgressBar y un TextView.
     *
     * @param progressBar La ProgressBar a animar.
     * @param textView    El TextView que mostrará el progreso.
     */
    public ProgressBarAnimator(final ProgressBar progressBar, final TextView textView) {
        this.progressBar = progressBar;
        this.textView = textView;
        initDefaults();
    }

    /**
     * Constructor que inicializa la ProgressBarAnimator solo con una ProgressBar.
     *
     * @param progressBar La ProgressBar a animar.
     */
    public ProgressBarAnimator(final ProgressBar progressBar) {
        // With no TextView, updates only move the bar and no percentage text is shown.
        this(progressBar, null);
    }

    /**
     * Establece el valor inicial del progreso.
     *
     * @param start El valor inicial del progreso.
     */
    public void setStart(int start) {
        // Only affects animators built by a later setDuration call, since ofInt copies start when
        // the animator is built.
        this.start = start;
    }

    /**
     * Inicializa el progreso de la ProgressBar y el TextView.
     */
    private void initDefaults() {
        // Start is never below 5 × multi, so with the defaults the bar begins at 5 000 of 100 000
        // (5%), or further if the bar already shows more.
        start = Math.max(progressBar.getProgress(), multi * 5);
        // Max is set before progress so the new progress is not clamped against the bar's previous
        // max.
        progressBar.setMax(end);
        progressBar.setProgress(start);
    }

    /**
     * Establece la duración de la animación.
     *
     * @param duration La duración de la animación en milisegundos.
     */
    public void setDuration(int duration) {
        // Must be called before start, pause, resume or cancel; until then those calls do nothing.
        // Each call builds a new animator from the current start and end.
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            final int animatedValue = (int) valueAnimator.getAnimatedValue();
            progressBar.setProgress(animatedValue);
            if (textView != null) {
                // Multiplies before dividing so integer division doesn't give 0, and the result is
                // truncated: 37 500 × 100 / 100 000 = 37. With end at 100 000 the product stays
                // within int range.
                final int progress = (animatedValue * 100 / end);
                textView.setText(progress + "%");
            }
        });
        animator.addListener(new SimpleAnimatorListener() {

            // Callbacks are read when the event fires, so they can be set before or after
            // setDuration.
            @Override
            public void onAnimationStart(Animator animation) {
                if (startCallback != null) startCallback.run();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endCallback != null) endCallback.run();
            }

        });
    }

    /**
     * Inicia la animación.
     */
    public void start() {
        if (animator != null) animator.start();
    }

    /**
     * Pausa la animación.
     */
    public void pause() {
        if (animator != null) animator.pause();
    }

    /**
     * Reanuda la animación.
     */
    public void resume() {
        if (animator != null) animator.resume();
    }

    /**
     * Cancela la animación.
     */
    public void cancel() {
        if (animator != null) animator.cancel();
    }

    /**
     * Establece el Runnable que se ejecutará cuando la animación comience.
     *
     * @param startCallbackParam El Runnable que se ejecutará cuando la animación comience.
     */
    public void setStartCallback(Runnable startCallbackParam) {
        startCallback = startCallbackParam;
    }

    /**
     * Establece el Runnable que se ejecutará cuando la animación termine.
     *
     * @param endCallbackParam El Runnable que se ejecutará cuando la animación termine.
     */
    public void setEndCallback(Runnable endCallbackParam) {
        endCallback = endCallbackParam;
    }

    /**
     * Calcula la suma de los números positivos de un arreglo.
     *
     * @param numbers El arreglo de números a sumar.
     * @return La suma de los números positivos.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        // Zero and negative values are skipped. A sum beyond Integer.MAX_VALUE wraps around, and a
        // null array throws.
        for (int number : numbers) {
            if (number > 0) {
                sum += number;
            }
        }

        return sum;
    }

    /**
     * Concatena una lista de strings separados por espacios, omitiendo los nulos y vacíos.
     *
     * @param params Los strings a concatenar.
     * @return El string concatenado.
     */
    public String concatenateStrings(List<String> params) {
        StringBuilder concatenatedString = new StringBuilder();
        for (String param : params) {
            if (param != null && !param.isEmpty()) {
                concatenatedString.append(param).append(" ");
            }
        }
        // Example: ["a", null, "", "b"] gives "a b". Trim drops the trailing separator and also
        // any outer spaces of the first or last element.
        return concatenatedString.toString().trim();
    }


    /**
     * Muestra un mensaje toast en la pantalla.
     *
     * @param context El contexto de la actividad.
     * @param message El mensaje a mostrar.
     */
    public void showToast(Context context, String message) {
        // A null context or message shows nothing and reports nothing.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Verifica si un color es oscuro.
     *
     * @param color El color a verificar.
     * @return true si el color es oscuro, false en caso contrario.
     */
    public boolean isColorDark(int color) {
        // Weighted luma in 0..255 is turned into a darkness in 0..1, and alpha is ignored. White
        // gives 0 (light); pure blue gives 1 - 0.114 = 0.886 (dark).
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * Guarda un string en las preferencias compartidas.
     *
     * @param context El contexto de la actividad.
     * @param key     La clave a guardar.
     * @param value   El valor a guardar.
     */
    public void saveToPreferences(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            // Same "MyAppPrefs" file that Utils.logMessage reads its logging switch from.
            SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // apply updates memory at once and writes to disk in the background.
            editor.apply();
        }
    }

    /**
     * Filtra una lista de números para obtener solo los números pares.
     *
     * @param numbers La lista de números.
     * @return La lista de números pares.
     */
    public List<Integer> filterEvenNumbers(List<Integer> numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        for (Integer number : numbers) {
            // Null entries are skipped. Negative evens are kept because -4 % 2 is 0.
            if (number != null && number % 2 == 0) {
                evenNumbers.add(number);
            }
        }
        return evenNumbers;
    }
}
