package com.caldalix.easyhelper.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

/**
 * Asks for read access to the images and videos of the device and tells whether it is granted.
 * From API 33 (TIRAMISU) these are the two media permissions, below it external storage.
 */
public class MediaAccessRequester {

    private final ActivityResultLauncher<String[]> permissionsLauncher;

    /**
     * The launcher must be registered by the caller before it starts, with
     * RequestMultiplePermissions; its callback gets the result.
     */
    public MediaAccessRequester(ActivityResultLauncher<String[]> launcher) {
        permissionsLauncher = launcher;
    }

    /**
     * Shows the system dialog for the permissions this API level needs.
     */
    public void requestMediaAccess() {
        permissionsLauncher.launch(getMediaPermissions());
    }

    /**
     * True only when every permission of this API level is granted.
     */
    public static boolean checkIfPermissionsGranted(Context context) {
        for (String permission : getMediaPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
