package com.caldalix.easyhelper.main;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty implementations of all four callbacks, so a subclass overrides only the ones it needs, as
 * ProgressBarAnimator does for start and end.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * Guarda un dato en las preferencias compartidas.
     *
     * @param context El contexto de la aplicación.
     * @param key     La clave bajo la cual se guarda el dato.
     * @param value   El valor a guardar.
     */
    public void storeDataInPreferences(Context context, String key, String value) {
        // Writes to "MyPrefs", the same file AlarmFragment.saveToPreferences uses. A null context
        // throws.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Recupera un dato de las preferencias compartidas.
     *
     * @param context El contexto de la aplicación.
     * @param key La clave bajo la cual se guarda el dato.
     * @return El valor recuperado, o "default" si no se encuentra la clave.
     */
    public String retrieveDataFromPreferences(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns the literal "default" when the key is missing, so a stored "default" can't be
        // told apart from absence.
        return prefs.getString(key, "default");
    }

    /**
     * Filtra una lista de números para obtener solo los números pares.
     *
     * @param numbers La lista de números.
     * @return La lista de números pares.
     */
    public List<Integer> filterEvenNumbers(int[] numbers) {
        List<Integer> evenNumbers = new ArrayList<>();
        for (int number : numbers) {
            // Negative evens such as -4 are included. Odd negatives give -1 here, not 1, and are
            // excluded.
            if (number % 2 == 0) evenNumbers.add(number);
        }

        return evenNumbers;
    }

    /**
     * Verifica si una cadena es un palíndromo.
     *
     * @param str La cadena a verificar.
     * @return true si la cadena es un palíndromo, false de lo contrario.
     */
    public boolean isPalindrome(String str) {
        // A null string throws. Empty and one-character strings count as palindromes. The
        // comparison is exact, so case matters.
        int i = 0;
        int j = str.length() - 1;
        while (i < j) {
            if (str.charAt(i) != str.charAt(j)) {
                return false;
            }
            i++;
            j--;
        }
        return true;
    }

    /**
     * Registra cada elemento de un arreglo de cadenas utilizando Log.d.
     *
     * @param tag Una cadena de identificación para los mensajes de log.
     * @param array El arreglo de cadenas a registrar.
     */
    public void logArrayElements(String tag, String[] array) {
        for (String element : array) {
            Log.d(tag, element);
        }
    }

}
