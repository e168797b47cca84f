/*
 * Binds each PhotoGroup of the given list to an organizer_group_item cell. Glide loads the
 * thumbnail path, the photo count fills a formatted string, and the similar mark is shown or
 * hidden from the group's flag. The list is read by position on every bind and for the item count,
 * so a refreshed adapter shows whatever the list then holds. A tap hands the owning
 * ShowGroupsFragment a request, through goAway, to open ShowGroupPhotosFragment for that position.
 */
package com.caldalix.easyhelper.tools.organizer.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.organizer.ShowGroupPhotosFragment;
import com.caldalix.easyhelper.tools.organizer.ShowGroupsFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.List;

/**
 * Grid of the stored groups: thumbnail, photo count and a mark on visually similar groups. A tap
 * opens the group's photos.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied: binding and getItemCount read the caller's list directly.
     */
    private final List<PhotoGroup> groups;
    private final Context context;
    private final ShowGroupsFragment fragment;

    public GroupAdapter(List<PhotoGroup> groups, Context context, ShowGroupsFragment fragment) {
        this.groups = groups;
        this.context = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organizer_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoGroup group = groups.get(position);

        // A null path (no thumbnail could be made) leaves the cell's background showing.
        Glide.with(context)
                .load(group.thumbnailPath)
                .centerCrop()
                .into(holder.thumbnail);

        // The photo count is the format argument of the string resource; a group of 3 photos
        // passes 3.
        holder.count.setText(context.getString(R.string.photo_organizer_group_count, group.getPhotos().size()));
        holder.similar.setVisibility(group.visuallySimilar ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // group_id is the group's position in the stored list.
            Bundle bundle = new Bundle();
            // The position is read when the cell is tapped rather than captured at bind time,
            // since the holder may have been rebound or items moved since.
            bundle.putInt("group_id", holder.getAdapterPosition());
            fragment.goAway(new FragmentRequest(ShowGroupPhotosFragment.class).setBundle(bundle));
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Looks up the three views once per inflated cell, so each rebind only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView count;
        TextView similar;

        public ViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.group_thumbnail);
            count = v.findViewById(R.id.group_count);
            similar = v.findViewById(R.id.group_similar);
        }
    }
}
