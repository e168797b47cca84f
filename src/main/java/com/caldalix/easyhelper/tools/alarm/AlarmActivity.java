package com.caldalix.easyhelper.tools.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.main.NotificationUtils;
import com.caldalix.easyhelper.tools.alarm.utils.Alarm;
import com.caldalix.easyhelper.tools.alarm.utils.AlarmUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm screen: loops the alarm sound until dismissed, and shows the alarm time when ALARM_ID
 * names a known alarm.
 */
public class AlarmActivity extends AppCompatActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        updateWindow();

        // Loops until the dismiss button stops it. onDestroy releases it if the screen closes
        // another way.
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        final Button dismissButton = findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(view -> {
            mediaPlayer.stop();
            mediaPlayer.release();
            // The notification is cancelled here and again in onDestroy, so either exit path
            // clears it.
            NotificationUtils.cancelNotification(this);
            finish();
        });

        String text = getString(R.string.alarm_start);
        // -1 means no id was passed, and the generic start text is kept.
        final int alarmId = getIntent().getIntExtra(AlarmUtils.EXTRA_ALARM_ID, -1);

        if (alarmId != -1) {
            Alarm alarm = AlarmUtils.findAlarmById(alarmId);
            if (alarm != null) {
                // Hour and minute are joined as plain numbers, e.g. 7 and 5 give "7:5".
                text = String.format(getString(R.string.alarm_text), alarm.getHourOfDay() + ":" + alarm.getMinutes());
            }
        }

        final TextView alarmMessage = findViewById(R.id.alarmMessage);
        alarmMessage.setText(text);
    }

    private void updateWindow() {
        Window window = getWindow();

        // The window is centered and 18 dp narrower than the screen, leaving 9 dp on each side.
        int widthInPixels = getScreenWidth(this) - dpToPixels(18);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = widthInPixels;

        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationUtils.cancelNotification(this);

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public static int dpToPixels(int dp) {
        // Uses the system display density and truncates: 18 dp at 2.625 gives 47 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static int getScreenWidth(Activity act) {
        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } catch (Throwable e) {
            // Any failure reading the activity's display falls back to the system display width.
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
    }

    /**
     * Muestra un Toast, asegurando que el contexto no sea nulo.
     *
     * @param context El contexto de la aplicación.
     * @param message El mensaje a mostrar.
     */
    public void showToast(Context context, String message) {
        // Null or empty input is logged instead of shown.
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("CreativeClass", "Context or message is null/empty");
        }
    }

    /**
     * Calcula la suma de un arreglo de enteros, devolviendo 0 si el arreglo es nulo.
     *
     * @param numbers El arreglo de enteros.
     * @return La suma de los números.
     */
    public int calculateSum(int[] numbers) {
        int sum = 0;
        if (numbers != null) {
            for (int number : numbers) {
                sum += number;
            }
        }
        return sum;
    }


    /**
     * Invierte una cadena de texto, devolviendo una cadena vacía si el argumento es nulo.
     *
     * @param text La cadena a invertir.
     * @return La cadena invertida.
     */
    public String reverseString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // StringBuilder.reverse keeps surrogate pairs in order, so characters outside the BMP stay
        // intact.
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * Verifica si un número es primo.
     *
     * @param num El número a verificar.
     * @return true si el número es primo, o false en caso contrario.
     */
    public boolean isPrime(int num) {
        if (num <= 1) return false;
        // Trial division up to √num: 25 checks 2 to 5 and is rejected by 5. Values below 2 are
        // never prime.
        for (int i = 2; i <= Math.sqrt(num); i++) {
            if (num % i == 0) return false;
        }
        return true;
    }

    /**
     * Filtra una lista de cadenas basadas en un string dado.
     *
     * @param strings La lista de cadenas a filtrar.
     * @param filter  El string que se buscará dentro de la lista.
     * @return La lista filtrada.
     */
    public List<String> filterStrings(List<String> strings, String filter) {
        List<String> filteredList = new ArrayList<>();
        if (strings != null && filter != null) {
            for (String str : strings) {
                // Case-sensitive. An empty filter matches every string, and a null element throws.
                if (str.contains(filter)) {
                    filteredList.add(str);
                }
            }
        }
        return filteredList;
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
            // "CreativePrefs" is a separate file from the one the other saveToPreferences helpers
            // use.
            SharedPreferences prefs = context.getSharedPreferences("CreativePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Calcula el promedio de un arreglo de valores double.
     *
     * @param values El arreglo de valores.
     * @return El promedio de los valores.
     */
    public double calculateAverage(double[] values) {
        double total = 0;
        // Null or empty input returns 0.
        if (values != null && values.length != 0) {
            for (double val : values) {
                total += val;
            }
            return total / values.length;
        }
        return 0;
    }
}
