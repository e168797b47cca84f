package com.caldalix.easyhelper.tools.organizer.utils;

import android.net.Uri;

import java.io.Serializable;

/**
 * One photo of the MediaStore as the organizer keeps it, with the selection the user made on it.
 * The uri is stored as a string, since Uri does not implement Serializable.
 */
public class PhotoMeta implements Serializable {

    private final long id;
    private final String name;
    private final long dateTaken;
    private final int orientation;
    private final long size;
    private final String uriString;

    /**
     * Saved with the photo, so a selection survives leaving the screen.
     */
    private boolean selected = false;

    public PhotoMeta(long id, String name, long dateTaken, int orientation, long size, Uri contentUri) {
        this.id = id;
        this.name = name;
        this.dateTaken = dateTaken;
        this.orientation = orientation;
        this.size = size;
        this.uriString = contentUri.toString();
    }

    public long getId() {
        return id;
    }

    /**
     * Milliseconds since the epoch, as MediaStore's DATE_TAKEN gives it.
     */
    public long getDateTaken() {
        return dateTaken;
    }

    public long getSize() {
        return size;
    }

    /**
     * Parses a new Uri from the stored string on every call.
     */
    public Uri getContentUri() {
        return Uri.parse(uriString);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
