package com.caldalix.easyhelper.tools.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.menu.MainMenuFragment;
import com.caldalix.easyhelper.tools.alarm.utils.Alarm;
import com.caldalix.easyhelper.tools.alarm.utils.AlarmUtils;
import com.caldalix.easyhelper.tools.alarm.utils.AlarmsListAdapter;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists saved alarms, adds one through a time picker and toggles an edit mode for the list.
 */
public class AlarmFragment extends EasyFragment {

    List<Alarm> alarmList;
    private View rootView;
    private boolean editMode = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_alarm, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        rootView = v;
        v.findViewById(R.id.back).setOnClickListener(view -> backPressed());
        v.findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });

        rootView.findViewById(R.id.editMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before refreshList so the label and adapter reflect the new mode.
                editMode = !editMode;
                refreshList(editMode);
            }
        });
    }

    @Override
    public void initFragment() {
        super.initFragment();
        // Each time the fragment is shown, the list starts out of edit mode.
        refreshList(false);
    }

    @Override
    public void backPressed() {
        goAway(new FragmentRequest(MainMenuFragment.class).setShowInter(true));
    }

    public void refreshList(boolean editMode) {
        // Reloads from storage on every refresh, so the list reflects alarms added or removed
        // elsewhere.
        AlarmUtils.loadAlarmList(getContext());
        alarmList = AlarmUtils.getAlarmList();
        if (alarmList.size() == 0) {
            // With no alarms edit mode is reset, so the next toggle turns it on again starting
            // from off.
            this.editMode = false;
            rootView.findViewById(R.id.alarm_list_con).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_alarm_con).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.alarms).setVisibility(View.GONE);
            rootView.findViewById(R.id.editMode).setVisibility(View.GONE);
            rootView.findViewById(R.id.editModeText).setVisibility(View.GONE);
        } else {
            if (editMode) {
                ((TextView)rootView.findViewById(R.id.editModeText)).setText(R.string.edit_mode_save);
            } else {
                ((TextView)rootView.findViewById(R.id.editModeText)).setText(R.string.edit_mode);
            }

            rootView.findViewById(R.id.alarms).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.editMode).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.editModeText).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.alarm_list_con).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_alarm_con).setVisibility(View.GONE);

            final ListView lv = rootView.findViewById(R.id.list_view);
            // setDivider resets the divider height from the drawable, so the 10 dp height has to
            // be set afterwards.
            lv.setDivider(null);
            lv.setDividerHeight(convertDpToPx(getContext(), 10));
            // A new adapter is built on each refresh with the current mode.
            lv.setAdapter(new AlarmsListAdapter(getContext(), R.layout.alarm_list_item, alarmList, this, editMode));
        }
    }

    public static int convertDpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // Floors after scaling by densityDpi / 160: 3 dp at 420 dpi gives 7.
        return (int) Math.floor(dp * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void showTimePickerDialog() {
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The picker opens at the current time in 24-hour format (last argument).
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog =
                new TimePickerDialog(getContext(), R.style.TimePickerTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {
                        AlarmUtils.addAlarm(getContext(), hourOfDay, selectedMinute, true);
                        // The list is shown outside edit mode after an alarm is added.
                        editMode = false;
                        refreshList(false);
                    }
                }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Muestra un mensaje Toast, asegurándose de que el contexto no sea nulo y que el mensaje tenga contenido.
     *
     * @param context Contexto en el que se muestra el Toast.
     * @param message Mensaje a mostrar.
     */
    public void displayToast(Context context, String message) {
        // A null or empty message shows nothing.
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calcula la suma de todos los elementos de un array de números enteros.
     *
     * @param values Array de números enteros.
     * @return Suma de todos los valores.
     */
    public int calculateSum(int[] values) {
        int sum = 0;
        // Null or empty input gives 0. A sum beyond int range wraps around.
        if (values != null && values.length > 0) {
            for (int value : values) {
                sum += value;
            }
        }
        return sum;
    }

    /**
     * Concatena una lista de cadenas de texto en una sola cadena.
     *
     * @param texts Lista de cadenas de texto.
     * @return Una cadena de texto con todos los elementos concatenados.
     */
    public String concatenateStrings(List<String> texts) {
        StringBuilder builder = new StringBuilder();
        if (texts != null && !texts.isEmpty()) {
            for (String text : texts) {
                // No separator is added: ["a", null, "b"] gives "ab".
                if (text != null) {
                    builder.append(text);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Verifica si una cadena es un palíndromo.
     *
     * @param input Cadena a verificar.
     * @return True si la cadena es un palíndromo, False de lo contrario.
     */
    public boolean isPalindrome(String input) {
        // Unlike Utils.isPalindrome, an empty string is not a palindrome here.
        if (input != null && !input.isEmpty()) {
            int length = input.length();
            for (int i = 0; i < length / 2; i++) {
                if (input.charAt(i) != input.charAt(length - 1 - i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Guarda una cadena de texto en las preferencias compartidas.
     *
     * @param context Contexto para acceder a las preferencias.
     * @param key     Clave bajo la cual se guarda el valor.
     * @param value   Valor a guardar.
     */
    public void saveToPreferences(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            // "MyPrefs" is the file SimpleAnimatorListener also reads and writes, so keys are
            // shared.
            SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Filtra una lista de números y devuelve solo los números pares.
     *
     * @param numbers Lista de números enteros.
     * @return Lista de números pares.
     */
    public List<Integer> filterEvenNumbers(List<Integer> numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        if (numbers != null) {
            for (Integer number : numbers) {
                // Nulls are skipped, and negative evens are kept.
                if (number != null && number % 2 == 0) {
                    evenNumbers.add(number);
                }
            }
        }
        return evenNumbers;
    }

}
