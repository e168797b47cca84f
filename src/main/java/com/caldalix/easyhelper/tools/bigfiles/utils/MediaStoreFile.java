/*
 * Describes one media item found by the big-files search. It holds the content URI, display name,
 * size in bytes, row id, Image or Video type and file path. It also carries a checked flag that
 * the list UI toggles for deletion and a lazily loaded thumbnail. The fields are public and
 * mutable: BigFiles fills them through the constructor, and BigFilesAdapter writes checked.
 * getThumbnail asks the content resolver on first use and caches the bitmap on the object.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import com.caldalix.easyhelper.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreFile {

    public Uri contentUri;
    public String fileName;
    public long fileSize;
    public int fileId;

    public Type fileType; //Video or Image

    public String path;

    /**
     * Stays null until getThumbnail succeeds.
     */
    Bitmap fileThumbnail;

    /**
     * False at creation; set by the adapter's checkbox and read when building the deletion list.
     */
    public boolean checked = false;

    /**
     * Package-private, so only classes in this package can create entries.
     */
    MediaStoreFile(Uri contentUri, String fileName, long fileSize, int fileId, Type fileType, String path){
        this.contentUri = contentUri;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileType = fileType;
        this.path = path;
    }

    public enum Type{
        Video,
        Image
    }

    /**
     * Requests a square of 150 dp converted to pixels. On failure it logs and returns null, and
     * because the cache is still null, a later call tries again.
     */
    public Bitmap getThumbnail(Context context){
        //Doesnt work on APIS before 29
        if (this.fileThumbnail==null){
            Size thumbSize;
            int sizePx = Utils.dpToPx(context,150);
            thumbSize = new Size(sizePx,sizePx);
            try {
                this.fileThumbnail = context.getContentResolver().loadThumbnail(contentUri, thumbSize, null);
            }catch (Exception e){
                Log.wtf("Utils.searchFilesInMediaStore",e.getMessage());
            }

        }
        return this.fileThumbnail;
    }

    public String longSizeToString(){
        return Utils.longSizeToString(fileSize);
    }

    /**
     * Uses the "MyAppPrefs" file, separate from "MyPrefs" and "AppPrefs".
     */
    public void storeData(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "default" for a missing key.
     */
    public String retrieveData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        return preferences.getString(key, "default");
    }

    /**
     * True if either the GPS or the network provider is on. An exception from either check counts
     * that provider as off, including a null service.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false;
        boolean isNetworkEnabled = false;
        try {
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e("LocationCheck", "GPS provider error", e);
        }
        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e("LocationCheck", "Network provider error", e);
        }
        return isGpsEnabled || isNetworkEnabled;
    }


    /**
     * Keeps matching elements in order; for example, ["cat", "dog", "scatter"] with "cat" gives
     * ["cat", "scatter"]. A null element or filter throws.
     */
    public List<String> filterStrings(String[] strings, String filter) {
        List<String> filteredList = new ArrayList<>();
        for (String str : strings) {
            if (str.contains(filter)) {
                filteredList.add(str);
            }
        }
        return filteredList;
    }
}
