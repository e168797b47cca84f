package com.caldalix.easyhelper.app.menu.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.easyhelper.R;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.List;

/**
 * Adapter with one row per tool; a tap on a row makes the menu fragment go to that tool's screen.
 */
public class MenuListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final EasyFragment fragment;
    private final List<MenuItem> items;

    public MenuListAdapter(Activity activity, EasyFragment fragment, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.menu_icon);
            holder.title = convertView.findViewById(R.id.menu_title);
            holder.subtitle = convertView.findViewById(R.id.menu_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // The listener is replaced on every bind, so a recycled row opens the tool it now shows.
        // Like the way back from each tool, the way in offers the interstitial first.
        convertView.setOnClickListener(v ->
                fragment.goAway(new FragmentRequest(item.getFragmentClass()).setShowInter(true)));
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
