package com.caldalix.easyhelper.tools.organizer.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the photo groups as one serialized file in the app's private files dir.
 */
public class PhotoGroupStorage {

    private static final String TAG = "PhotoGroupStorage";
    private static final String FILE_NAME = "photo_groups.ser";

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Replaces whatever was saved before. An empty list is saved too, so exists() then tells that
     * a run finished without finding groups. A write error is only logged.
     */
    public static void save(Context context, List<PhotoGroup> groups) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context)))) {
            out.writeObject(new ArrayList<>(groups));
        } catch (Exception e) {
            Log.e(TAG, "Error saving photo groups", e);
        }
    }

    /**
     * Null when nothing is saved or the file cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static List<PhotoGroup> load(Context context) {
        File file = getFile(context);
        if (!file.exists()) return null;

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<PhotoGroup>) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Error loading photo groups", e);
            return null;
        }
    }

    public static boolean exists(Context context) {
        return getFile(context).exists();
    }

    public static void delete(Context context) {
        File file = getFile(context);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Photo groups file not deleted");
        }
    }
}
