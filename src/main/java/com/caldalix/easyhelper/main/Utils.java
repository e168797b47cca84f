package com.caldalix.easyhelper.main;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.caldalix.easyhelper.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static String TAG = "Utils";

    /**
     * False when the current process isn't found, because getProcessName then returns null.
     * Processes declared with a suffix after the package name don't match.
     */
    public static boolean isMainProcess(Context context) {
        // El nombre del paquete es el nombre del paquete de la aplicación.
        String packageName = context.getPackageName();

        // Nombre del proceso en el que se ejecuta este código.
        String processName = getProcessName(context);

        // El proceso principal tiene el mismo nombre que el paquete.
        return packageName.equals(processName);
    }

    private static String getProcessName(Context context) {
        // Obtener el ID del proceso actual
        int pid = android.os.Process.myPid();

        // Obtener el administrador de actividades
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Obtener la lista de procesos en ejecución
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();

        // Iterar sobre la lista de procesos en ejecución
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            // Si el ID coincide con el del proceso actual, devolver su nombre
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }

        // El proceso actual no se pudo encontrar
        return null;
    }

    public static void enableFullScreenMode(Activity activity) {
        final int flags =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        if ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == visibility) {
            Log.i(TAG, "Immersive mode already enabled");
        } else { // Turning the flag on
            Log.i(TAG, "Turning immersive mode mode on.");
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility | flags);
        }
    }

    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            // For a static field the object argument is ignored. -1 signals a missing or
            // inaccessible name.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getDeviceBrand() {
        // Example: "samsung" and "SAMSUNG" both become "Samsung".
        String deviceBrand = Build.BRAND;
        // Capitalize the first letter of the brand
        return deviceBrand.substring(0, 1).toUpperCase() + deviceBrand.substring(1).toLowerCase();
    }

    public static void pulseAnimation(final View view) {
        // With one value each, the scale animates from its current value to 1.1. REVERSE brings it
        // back again, forever until cancelled, and each half takes 310 ms.
        final PropertyValuesHolder zoomInOut= PropertyValuesHolder.ofFloat("scaleX", 1.1f);
        final PropertyValuesHolder zoomInOut1 = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
        final ObjectAnimator pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(view, zoomInOut, zoomInOut1);
        pulseAnimator.setDuration(310);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new FastOutSlowInInterpolator());
        pulseAnimator.start();
    }

    public static String getDeviceOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Same file name PreferenceManager uses for default preferences, so both see the same
        // values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int dpToPx(Context context, int dpValue) {
        // Rounds to nearest: 3 dp at density 2.625 gives 7.875, which becomes 8, while
        // convertDpToPx floors it to 7.
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static void fadeInView(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        fadeIn.setDuration(200);  // Set the duration of the animation in milliseconds
        // Made visible before animating so the fade-in is actually drawn.
        view.setVisibility(View.VISIBLE);  // Ensure the view is visible
        view.startAnimation(fadeIn);
    }

    public static void fadeOutView(View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        fadeOut.setDuration(500);  // Set the duration of the animation in milliseconds
        // Hidden only when the fade-out ends, so the fade is actually drawn.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);  // Hide the view
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    public static String longSizeToString(long size) {
        final String[] sizeUnit = {"B", "KB", "MB", "GB", "TB"};
        int unitIndex = 0;
        float sizeFloat = size;

        // Divides only while the result stays above 1. Exactly 1024 stays "1024.00 B", while 2048
        // becomes "2.00 KB".
        while (sizeFloat / 1024 > 1 && unitIndex < sizeUnit.length) {
            unitIndex++;
            sizeFloat /= 1024;
        }

        // %.2f uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", sizeFloat) + " " + sizeUnit[unitIndex];
    }


    /**
     * Inicia las animaciones de `smooth_rotating` y `wait_rotating` en los elementos `wait_spinner` y
     * `wait_proc` de la vista proporcionada.
     *
     * @param context Contexto de la aplicación.
     * @param rootView Vista raíz del fragmento o actividad.
     */
    public static void startWaitAnimations(final Context context, View rootView) {
        // rootView must contain both wait_spinner and wait_proc; if one is missing, starting its
        // animation throws.
        if (context == null) return;

        final ImageView spinner = rootView.findViewById(R.id.wait_spinner);
        final ImageView proc = rootView.findViewById(R.id.wait_proc);

        final Animation spinnerAnimation = AnimationUtils.loadAnimation(context, R.anim.smooth_rotating);
        spinner.startAnimation(spinnerAnimation);
        final Animation procAnimation = AnimationUtils.loadAnimation(context, R.anim.wait_rotating);
        proc.startAnimation(procAnimation);
    }

    /**
     * Convierte un valor de densidad independiente de la densidad (dp) en un valor en píxeles.
     *
     * @param context Contexto de la aplicación.
     * @param dp Valor en dp a convertir.
     * @return Valor en píxeles.
     */
    public static int convertDpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // densityDpi / 160 is the scale factor, and the result is floored: 3 dp at 420 dpi gives
        // 7.
        return (int) Math.floor(dp * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Verifica si una cadena es un palíndromo.
     *
     * @param str La cadena a verificar.
     * @return true si la cadena es un palíndromo, false de lo contrario.
     */
    public boolean isPalindrome(String str) {
        // Null is not a palindrome but empty is. Only the first half is compared against the
        // mirrored second half.
        if (str == null) return false;
        int len = str.length();
        for (int i = 0; i < len / 2; i++) {
            if (str.charAt(i) != str.charAt(len - i - 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calcula el valor máximo en un arreglo de enteros.
     *
     * @param numbers El arreglo de enteros.
     * @return El valor máximo.
     */
    public int findMaxValue(int[] numbers) {
        // Integer.MIN_VALUE for null or empty input can't be told apart from an array whose
        // maximum really is that value.
        if (numbers == null || numbers.length == 0) return Integer.MIN_VALUE;
        int max = numbers[0];
        for (int number : numbers) {
            if (number > max) {
                max = number;
            }
        }
        return max;
    }

    /**
     * Filtra una lista de cadenas basadas en su longitud.
     *
     * @param strings La lista de cadenas a filtrar.
     * @param minLength La longitud mínima para conservar una cadena.
     * @return La lista de cadenas que cumplen con el criterio de longitud.
     */
    public List<String> filterStringsByLength(List<String> strings, int minLength) {
        List<String> filteredStrings = new ArrayList<>();
        if (strings == null) return filteredStrings;
        for (String str : strings) {
            // A minLength of 0 or less keeps every non-null string.
            if (str != null && str.length() >= minLength) {
                filteredStrings.add(str);
            }
        }
        return filteredStrings;
    }

    /**
     * Imprime un mensaje de registro en la consola o en un sistema de registro de la aplicación.
     *
     * @param context El contexto de la actividad.
     * @param tag Una etiqueta para el mensaje de registro.
     * @param message El mensaje a registrar.
     */
    public void logMessage(Context context, String tag, String message) {
        if (context != null && tag != null && message != null) {
            SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            // This key must only be stored as a boolean in "MyAppPrefs", a file
            // ProgressBarAnimator writes strings to. A string there makes getBoolean throw
            // ClassCastException. A missing key means logging is on.
            boolean isLoggingEnabled = prefs.getBoolean("isLoggingEnabled", true); // Por defecto, el registro está habilitado
            if (isLoggingEnabled) Log.d(tag, message);
        }
    }


    /**
     * Calcula el promedio de una lista de números.
     *
     * @param numbers La lista de números.
     * @return El promedio de los números.
     */
    public double calculateAverage(List<Integer> numbers) {
        if (numbers == null || numbers.isEmpty()) return 0;
        double sum = 0;
        // Summing into a double avoids int overflow. A null element throws on unboxing.
        for (int number : numbers) {
            sum += number;
        }
        return sum / numbers.size();
    }

}
