package com.caldalix.easyhelper.tools.organizer.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos taken close together in time, oldest first. PhotoOrganizerService fills the fields
 * directly while it groups, makes the thumbnail and compares colours.
 */
public class PhotoGroup implements Serializable {

    public List<PhotoMeta> photos = new ArrayList<>();

    /**
     * Thumbnail file of the first photo, in the cache dir. Stays null when it could not be made.
     */
    public String thumbnailPath;

    /**
     * Set when at least one photo has an average colour close to the first one.
     */
    public boolean visuallySimilar = false;

    public List<PhotoMeta> getPhotos() {
        return photos;
    }

    public int getSelectedPhotosCount() {
        int count = 0;
        for (PhotoMeta photo : photos) {
            if (photo.isSelected()) count++;
        }
        return count;
    }
}
