/*
 * Shows large media files in a RecyclerView, one row per MediaStoreFile, and reports user actions
 * through BigFilesInterface. The adapter keeps the list reference it is given. A row's checkbox
 * therefore writes the checked flag straight onto the caller's MediaStoreFile objects, and a
 * running count of ticks goes to itemClicked. The view button sends images and videos to separate
 * open callbacks. The helpers after the ViewHolder work only on their arguments.
 */
package com.caldalix.easyhelper.tools.bigfiles.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.List;

public class BigFilesAdapter extends RecyclerView.Adapter<BigFilesAdapter.ViewHolder> {

    /**
     * Changed only by the checkbox listener, +1 per tick and -1 per untick. It starts at 0
     * whatever checked flags the list already holds.
     */
    int selectedCount = 0;

    List<MediaStoreFile> listFiles;

    /**
     * Receives open, selection-count and search-finished callbacks.
     */
    BigFilesInterface bigFilesInterface;

    public BigFilesAdapter(List<MediaStoreFile> listFiles, BigFilesInterface bigFilesInterface){
     this.listFiles = listFiles;
     this.bigFilesInterface = bigFilesInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bigfiles_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        MediaStoreFile mediaStoreFile = listFiles.get(position);
        // The bitmap is cached on the file object, so only the first bind of each file goes to the
        // content resolver.
        Bitmap thumbnail = mediaStoreFile.getThumbnail(context);
        holder.fileName.setText(mediaStoreFile.fileName);
        // The label comes from the name's extension. Only image extensions get the image label;
        // every other name, unknown ones included, shows the video label.
        if (BigFiles.getFileType(mediaStoreFile.fileName).equals("image"))
            holder.fileType.setText(R.string.big_files_image);
        else holder.fileType.setText(R.string.big_files_video);
        holder.fileSize.setText(mediaStoreFile.longSizeToString());
        // A reused row view would otherwise keep the tick of the file it showed before.
        holder.checkbox.setChecked(mediaStoreFile.checked);
        // Falls back to the generic file icon when loading returned null or failed.
        if (thumbnail != null) {
            holder.icon.setImageBitmap(thumbnail);
        }else holder.icon.setImageResource(R.drawable.ic_file);

        // Position is read when the click happens, not captured at bind time, so the file matches
        // the row's current place.
        holder.buttonViewFile.setOnClickListener(v -> {
            Log.wtf("URI",listFiles.get(holder.getAdapterPosition()).contentUri.toString());
            MediaStoreFile clickedFile = listFiles.get(holder.getAdapterPosition());
            // Image entries open through openImage and Video entries through openVideo.
            if (clickedFile.fileType.equals(MediaStoreFile.Type.Image))
                bigFilesInterface.openImage(clickedFile.contentUri,clickedFile.fileName);
            if (clickedFile.fileType.equals(MediaStoreFile.Type.Video))
                bigFilesInterface.openVideo(clickedFile.contentUri,clickedFile.fileName);
            }
        );

        // The listener reads the checkbox state after the click has toggled it. It copies that
        // state into the bound file and then reports the updated count.
        holder.checkbox.setOnClickListener(v -> {
            mediaStoreFile.checked = holder.checkbox.isChecked();
            if (holder.checkbox.isChecked()) {
                selectedCount++;
            }else selectedCount--;
            bigFilesInterface.itemClicked(selectedCount);
        });

    }

    /**
     * searchingEnds receives the number of kept entries, at most 20 from BigFiles.
     */
    public interface BigFilesInterface{
        void openVideo(Uri uri,String name);
        void openImage(Uri uri,String name);
        void itemClicked(int selectedCount);
        void searchingEnds(int fileCount);
    }

    @Override
    public int getItemCount() {
        return listFiles.size();
    }

    /**
     * Looks up each row's views once per inflated row, so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView fileName;
        TextView fileType;
        TextView fileSize;
        ImageView icon;

        View buttonViewFile;

        CheckBox checkbox;
        public ViewHolder(View v){
            super(v);
            fileName = v.findViewById(R.id.list_name);
            fileType = v.findViewById(R.id.list_type);
            fileSize = v.findViewById(R.id.list_size);
            icon = v.findViewById(R.id.list_item_icon);
            buttonViewFile = v.findViewById(R.id.list_button_viewfile);
            checkbox = v.findViewById(R.id.list_item_checkbox);
        }

    }

    /**
     * Splits the input by parity and shows one toast per non-empty group. Mixed input gives two
     * toasts and an empty array gives none. The split lists are not returned.
     */
    public void processNumbers(Context context, int[] numbers) {
        ArrayList<Integer> evenNumbers = new ArrayList<>();
        ArrayList<Integer> oddNumbers = new ArrayList<>();

        for (int number : numbers) {
            if (number % 2 == 0) {
                evenNumbers.add(number);
            } else {
                oddNumbers.add(number);
            }
        }

        if (!evenNumbers.isEmpty()) {
            Toast.makeText(context, "Even numbers processed", Toast.LENGTH_SHORT).show();
        }

        if (!oddNumbers.isEmpty()) {
            Toast.makeText(context, "Odd numbers processed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins non-null, non-empty strings with single spaces; trim removes the trailing space. For
     * example, ["a", null, "", "b"] gives "a b". A null array throws.
     */
    public String concatenateStrings(String[] strings) {
        StringBuilder builder = new StringBuilder();
        for (String str : strings) {
            if (str != null && !str.isEmpty()) {
                builder.append(str).append(" ");
            }
        }
        return builder.toString().trim();
    }

    /**
     * Both bounds are inclusive. For example, with min 3 and max 5, "abc" passes and "abcdef"
     * fails.
     */
    public boolean validateInput(String input, int minLength, int maxLength) {
        if (input == null) {
            return false;
        }
        int length = input.length();
        return length >= minLength && length <= maxLength;
    }

    /**
     * Logs at debug level and confirms with a toast. A null tag or message skips the log and shows
     * "Invalid log data" instead.
     */
    public void logData(Context context, String tag, String message) {
        if (tag != null && message != null) {
            Log.d(tag, message);
            Toast.makeText(context, "Data logged successfully", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "Invalid log data", Toast.LENGTH_SHORT).show();
    }

}
