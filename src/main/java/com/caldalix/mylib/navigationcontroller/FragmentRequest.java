/*
 * Describes a navigation target: a required fragment class plus an optional bundle and showInter
 * flag set through chainable setters, which EasyFragment.goAway reads. The class also carries a
 * separate small key-value store. saveData writes to SharedPreferences and mirrors each key in
 * dataMap, and retrieveData reads only keys recorded in dataMap. For this reason
 * initializePreferences must be called before either method does anything.
 */
package com.caldalix.mylib.navigationcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRequest {

    private final Class<? extends EasyFragment> fragmentClass;
    private Bundle bundle;
    private boolean showInter;

    private SharedPreferences sharedPreferences;
    private Map<String, Integer> dataMap = new HashMap<>();
    private List<String> stringList = new ArrayList<>();


    /**
     * By default there is no bundle and showInter is false, so a bare request navigates directly.
     */
    public FragmentRequest(Class<? extends EasyFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        this.bundle = null;
        this.showInter = false;
    }

    /**
     * Returns this so calls chain, e.g. new
     * FragmentRequest(X.class).setBundle(b).setShowInter(true).
     */
    public FragmentRequest setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public FragmentRequest setShowInter(boolean showInter) {
        this.showInter = showInter;
        return this;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isShowInter() {
        return showInter;
    }

    @Override
    public String toString() {
        return "FragmentRequest{" +
                "fragmentClass=" + fragmentClass.getSimpleName() +
                ", bundle=" + (bundle != null ? bundle.keySet() : "null") +
                ", showInter=" + showInter +
                '}';
    }


    public void initializePreferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveData(String key, int value) {
        // Before initializePreferences this does nothing at all; not even dataMap is updated.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
            dataMap.put(key, value);
        }
    }

    public int retrieveData(String key) {
        // A key written to the same preferences file by another instance or an earlier run returns
        // -1 here, because dataMap does not hold it. A stored value of -1 looks the same as a
        // missing key.
        if (sharedPreferences != null && dataMap.containsKey(key)) {
            return sharedPreferences.getInt(key, -1);
        }
        return -1; // Return -1 if key is not found
    }

    public boolean isKeyPresent(String key) {
        return dataMap.containsKey(key);
    }

    public void addToList(String item) {
        // The list keeps insertion order and no duplicates; contains is a linear scan.
        if (!stringList.contains(item)) {
            stringList.add(item);
        }
    }

    public void logListItems() {
        for (String item : stringList) {
            Log.d("ComplexAndroidClass", item);
        }
    }

    /**
     * The sum is an int and wraps on overflow.
     */
    public int calculateSumOfValues() {
        int sum = 0;
        for (int value : dataMap.values()) {
            sum += value;
        }
        return sum;
    }
}
