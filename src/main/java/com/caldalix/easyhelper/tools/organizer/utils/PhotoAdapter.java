/*
 * Binds each photo of one PhotoGroup to an organizer_photo_item cell: Glide loads the image from
 * its content uri and the select icon mirrors the photo's selected flag. Tapping the icon flips
 * that flag on the PhotoMeta itself, redraws the icon and calls onSelectClick, so the selection
 * lives in the group's data rather than in the adapter. Tapping the image passes the group index
 * given at construction and the photo's current position to onPhotoClick.
 */
package com.caldalix.easyhelper.tools.organizer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldalix.easyhelper.R;

import java.util.List;

/**
 * Grid of the photos of one group, each with its selection mark.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    public interface OnPhotoClickListener {
        /**
         * Called after a photo's selection changed.
         */
        void onSelectClick();

        /**
         * Gets the group index the adapter was built with and the photo's position within that
         * group.
         */
        void onPhotoClick(int groupIndex, int photoIndex);
    }

    /**
     * The group's own list, not a copy, so selection changes land on that group's PhotoMeta
     * objects.
     */
    private final List<PhotoMeta> photos;
    private final int groupIndex;
    private final Context context;
    private final OnPhotoClickListener listener;

    public PhotoAdapter(PhotoGroup photoGroup, int groupIndex, Context context, OnPhotoClickListener listener) {
        this.photos = photoGroup.getPhotos();
        this.groupIndex = groupIndex;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organizer_photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoMeta photo = photos.get(position);

        Glide.with(context)
                .load(photo.getContentUri())
                .centerCrop()
                .into(holder.photo);

        setSelectIcon(holder.select, photo.isSelected());

        holder.select.setOnClickListener(v -> {
            // The position is read at click time, because the holder may have been rebound since.
            PhotoMeta clicked = photos.get(holder.getAdapterPosition());
            clicked.setSelected(!clicked.isSelected());
            setSelectIcon(holder.select, clicked.isSelected());
            listener.onSelectClick();
        });

        // As with the select click, the position is taken at tap time.
        holder.photo.setOnClickListener(v -> listener.onPhotoClick(groupIndex, holder.getAdapterPosition()));
    }

    /**
     * Bind and click both go through here, so the icon always matches the flag: ic_selected for
     * selected, ic_select otherwise.
     */
    private void setSelectIcon(ImageView icon, boolean selected) {
        icon.setImageResource(selected ? R.drawable.ic_selected : R.drawable.ic_select);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        ImageView select;

        public ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.photo_image);
            select = v.findViewById(R.id.photo_select);
        }
    }
}
