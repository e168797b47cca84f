/*
 * Finds the largest image and video files indexed by MediaStore and keeps the top 20 by size,
 * largest first. startSearch runs the query on a single background thread. That thread replaces
 * mediaStoreFileList and feeds every row through addToMediaStoreFileList, which inserts in size
 * order and trims to maxBigFilesListSize. The number of kept entries is then posted to the main
 * thread through searchingEnds. Checked flags set on those entries are later read by
 * getListOfFileToDelete to build the deletion batch. The preference and number helpers at the end
 * use none of this state.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BigFiles {

    /**
     * Reassigned to a new list at the start of every search, so a reference taken before a search
     * still holds the old results.
     */
    private List<MediaStoreFile> mediaStoreFileList = new ArrayList<>();
    /**
     * Upper bound on kept entries: whenever an insertion makes the list 21 long, the entry at
     * index 20 is removed.
     */
    private final int maxBigFilesListSize = 20;

    public List<MediaStoreFile> getMediaStoreFileList(){
        return mediaStoreFileList;
    }

    /**
     * Returns at once with no callback when context is null. Otherwise searchingEnds fires once,
     * after both collections have been scanned.
     */
    public void startSearch(Context context,BigFilesAdapter.BigFilesInterface bigFilesInterface){
        if (context==null){
            return;
        }
        // Instantiates a new Executor
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so the completion callback runs on the UI thread rather than on
        // the worker.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            searchFilesInMediaStore(context);
            handler.post(() -> {
                bigFilesInterface.searchingEnds(mediaStoreFileList.size());


            });

        });
        // The queued search still runs; the worker thread ends after it.
        executor.shutdown();
    }

    /**
     * Builds a fresh list from entries whose checked flag is set, in the list's largest-first
     * order. Each entry keeps only the content URI and byte size.
     */
    public List<FileToDelete> getListOfFileToDelete(){
        List<FileToDelete> list = new ArrayList<>();
        for (MediaStoreFile msf:mediaStoreFileList){
            if (msf.checked){
                list.add(new FileToDelete(msf.contentUri,msf.fileSize));
            }
        }
        return list;
    }

    //This function will search files in MediaStore and will create the
    //List of the MediaStoreFile OBJECT
    private void searchFilesInMediaStore(Context context) {
        // Starting from an empty list keeps a repeated search from mixing with earlier results.
        mediaStoreFileList = new ArrayList<>();
        //Collections to search: images and videos
        Uri[] collection = new Uri[] {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        };

        // Projection with all the information you want
        String[] projection = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.MediaColumns._ID,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        // Sort order
        String sortOrder = MediaStore.MediaColumns.SIZE;

        //Cursor object
        for (Uri uri:collection){
            // Rows come back ordered by size ascending. The kept order is decided by
            // addToMediaStoreFileList regardless.
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    null,  // Selection: all items
                    null,  // Selection arguments: none
                    sortOrder
            );
            // Every row of this collection is visited by position, from 0 to count - 1.
            int count =  cursor.getCount();

            // Type follows the collection being read: the images URI gives Image and the video URI
            // gives Video.
            MediaStoreFile.Type type = MediaStoreFile.Type.Video;
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) type = MediaStoreFile.Type.Image;
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) type = MediaStoreFile.Type.Video;

            // ... Iterate over the results
            for (int i =0; i<count;i++){
                cursor.moveToPosition(i);  //Set iterator to the proper position
                //COLUMNS
                int columnDataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int columnSizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int columnIDIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int columnNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

                // The row id is appended to the collection URI below. For example, id 42 under the
                // images collection gives that collection's URI ending in /42.
                int fileID = cursor.getInt(columnIDIndex);
                long fileSize = cursor.getLong(columnSizeIndex);
                // The DATA column is stored as the entry's path.
                String locationFull = cursor.getString(columnDataIndex);
                String fileName = cursor.getString(columnNameIndex);

                Uri contentUri = Uri.withAppendedPath(
                        uri,Integer.toString(fileID));  //Content uri for the file follows the schema -> content://media/<table_name>/<row_index>

                //Adding values to the sorted list of object files for the two dirs
                addToMediaStoreFileList(new MediaStoreFile(contentUri, fileName, fileSize, fileID, type, locationFull));
            }
            // Closed after each collection, before the next query opens a new cursor.
            cursor.close();
        }

    }

    /**
     * @param mfs Media store file
     *  This adds a media store file to the list, kept sorted by size (largest first)
     */
    private void addToMediaStoreFileList(MediaStoreFile mfs){

        // An empty list takes the first file directly.
        if (mediaStoreFileList.size() == 0) mediaStoreFileList.add(mfs);
        else {
            // Walks from the smallest end toward the largest, looking for the first entry bigger
            // than the new file.
            for (int i=mediaStoreFileList.size()-1; i>=0 ; i--) {
                // The comparison is strict, so a file equal in size moves past existing equals.
                // For example, [100, 50] plus 50 passes index 1, stops at index 0 and becomes
                // [100, 50, 50].
                if (mfs.fileSize < mediaStoreFileList.get(i).fileSize) { //smaller than this one: insert after it and exit
                    // Inserting at i + 1 must stay within the first 20 slots. When i is 19 on a
                    // full list, the new file would rank 21st and is simply not added.
                    if (i < maxBigFilesListSize-1) {
                        mediaStoreFileList.add(i + 1, mfs);
                        // After an insertion into a full list, the old last entry has moved to
                        // index 20 and is dropped here.
                        if (mediaStoreFileList.size() > maxBigFilesListSize)
                            mediaStoreFileList.remove(maxBigFilesListSize);
                    }
                    // The walk ends here whether or not the file was inserted.
                    return;
                }
                //load it to the list
                if (i==0) {
                    // Reaching index 0 without finding a larger entry means the new file is the
                    // biggest. For example, [80, 60] plus 90 becomes [90, 80, 60].
                    mediaStoreFileList.add(i,mfs);
                    if (mediaStoreFileList.size() > maxBigFilesListSize)
                        mediaStoreFileList.remove(maxBigFilesListSize);
                }
            }
        }

    }

    /**
     * Classifies by the lowercased extension that MimeTypeMap extracts from the path. For example,
     * "Clip.MP4" gives "mp4" and returns "video". An unknown or missing extension returns "file".
     */
    public static String getFileType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();

        switch (extension) {
            case "png", "jpeg", "jpg", "gif", "bmp":
                return "image";
            case "mp4", "3gp", "mov", "avi", "flv", "rmvb":
                return "video";
            case "mp3", "wav", "ogg", "midi":
                return "audio";
            case "zip", "rar", "gz", "jar":
                return "archive";
            case "apk":
                return "APK file";
            default:
                return "file";
        }
    }

    /**
     * Writes to the "MyPrefs" file, which BigFiles, FileToDelete and DeletedFilesData all name.
     * apply commits to disk in the background.
     */
    public void storePreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "Default" when the key has never been stored.
     */
    public String retrievePreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "Default");
    }

    /**
     * Even numbers are doubled and odd numbers tripled, keeping input order. For example, [1, 2,
     * -3] gives [3, 4, -9], since -3 % 2 is -1. Products wrap silently on int overflow.
     */
    public List<Integer> processNumbers(int[] numbers) {
        List<Integer> result = new ArrayList<>();
        for (int number : numbers) {
            if (number % 2 == 0) {
                result.add(number * 2);
            } else {
                result.add(number * 3);
            }
        }
        return result;
    }
}
