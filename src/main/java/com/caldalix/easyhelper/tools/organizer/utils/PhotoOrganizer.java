package com.caldalix.easyhelper.tools.organizer.utils;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;

import com.caldalix.easyhelper.main.MediaAccessRequester;

/**
 * The organizer's access to the photos, handed on to MediaAccessRequester.
 */
public class PhotoOrganizer {

    /**
     * The launcher must be registered with RequestMultiplePermissions; its callback gets the
     * result.
     */
    public void requestPermissions(ActivityResultLauncher<String[]> launcher) {
        new MediaAccessRequester(launcher).requestMediaAccess();
    }

    public boolean checkPermissionGranted(Context context) {
        return MediaAccessRequester.checkIfPermissionsGranted(context);
    }
}
