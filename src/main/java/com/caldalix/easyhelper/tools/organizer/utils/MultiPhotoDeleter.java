package com.caldalix.easyhelper.tools.organizer.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.caldalix.easyhelper.tools.bigfiles.utils.BigFilesDeleter;
import com.caldalix.easyhelper.tools.bigfiles.utils.FileToDelete;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected photos of one group through BigFilesDeleter's routes, then takes them out
 * of the stored groups.
 */
public class MultiPhotoDeleter {

    private final Context context;
    private final BigFilesDeleter bigFilesDeleter;

    /**
     * The caller's own list, changed in place, so the screen that holds it saves the same state.
     */
    private List<PhotoGroup> photoGroups;
    private int groupIndex;

    public MultiPhotoDeleter(Context context, ActivityResultLauncher<IntentSenderRequest> deleteLauncher) {
        this.context = context;
        this.bigFilesDeleter = new BigFilesDeleter(context, deleteLauncher);
    }

    /**
     * From R on, the user's answer arrives through the launcher and the caller then calls
     * finalizeDeletion. On Q each photo that needs a confirmation asks through the launcher and
     * the caller goes on with proceedWithDeletionAfterPermission. When nothing asks (below Q, or
     * on Q when every photo could be deleted at once), the deletion is finalised here.
     */
    public void deletePhotos(List<PhotoGroup> photoGroups, int groupIndex) {
        this.photoGroups = photoGroups;
        this.groupIndex = groupIndex;

        List<FileToDelete> files = new ArrayList<>();
        for (PhotoMeta photo : photoGroups.get(groupIndex).getPhotos()) {
            if (photo.isSelected()) {
                files.add(new FileToDelete(photo.getContentUri(), photo.getSize()));
            }
        }
        // Nothing selected, nothing to ask the user about.
        if (files.isEmpty()) return;

        bigFilesDeleter.deletePhotos(files);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && selectedPhotosGone())) {
            finalizeDeletion();
        }
    }

    /**
     * Q only: retries the photo the user just allowed and goes on with the rest. Returns true
     * while another photo waits for its confirmation (its prompt is already launched). Returns
     * false once every selected photo is gone, after finalising, or when the retry failed.
     */
    public boolean proceedWithDeletionAfterPermission() {
        if (!bigFilesDeleter.proceedWithDeletionAfterPermission()) return false;

        if (!selectedPhotosGone()) return true;

        finalizeDeletion();
        return false;
    }

    /**
     * Removes the selected photos from their group, drops the group when fewer than two photos
     * are left (as the grouping does), and saves the groups.
     */
    public void finalizeDeletion() {
        PhotoGroup group = photoGroups.get(groupIndex);
        group.photos.removeIf(PhotoMeta::isSelected);

        if (group.photos.size() < 2) {
            photoGroups.remove(groupIndex);
        }

        PhotoGroupStorage.save(context, photoGroups);
    }

    /**
     * True when none of the selected photos is found in the MediaStore any more.
     */
    private boolean selectedPhotosGone() {
        for (PhotoMeta photo : photoGroups.get(groupIndex).getPhotos()) {
            if (!photo.isSelected()) continue;

            try (Cursor cursor = context.getContentResolver().query(photo.getContentUri(),
                    new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) return false;
            }
        }
        return true;
    }
}
