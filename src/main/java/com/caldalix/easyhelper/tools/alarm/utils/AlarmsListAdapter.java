package com.caldalix.easyhelper.tools.alarm.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.tools.alarm.AlarmFragment;

import java.util.List;

/**
 * One row per alarm with its time and an on/off switch. In edit mode the switch gives way to a
 * delete control.
 */
public class AlarmsListAdapter extends ArrayAdapter<Alarm> {
    private final int resource;
    private final AlarmFragment fragment;
    private final boolean editMode;

    public AlarmsListAdapter(Context context, int resource, List<Alarm> alarms, AlarmFragment fragment, boolean editMode) {
        super(context, resource, alarms);
        this.resource = resource;
        this.fragment = fragment;
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.alarm_time);
            holder.onOff = convertView.findViewById(R.id.alarm_switch);
            holder.delete = convertView.findViewById(R.id.delete_alarm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Alarm alarm = getItem(position);
        holder.time.setText(alarm.getTimeText());

        // The old listener is removed first, so setting a recycled row's state does not switch
        // the alarm it showed before.
        holder.onOff.setOnCheckedChangeListener(null);
        holder.onOff.setChecked(alarm.isEnabled());
        holder.onOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            alarm.setEnabled(isChecked);
            AlarmUtils.setAlarmEnabled(getContext(), alarm.getId(), isChecked);
        });

        holder.onOff.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            AlarmUtils.removeAlarm(getContext(), alarm.getId());
            // The list stays in edit mode; refreshList leaves it when no alarm is left.
            fragment.refreshList(true);
        });

        return convertView;
    }

    static class ViewHolder {
        TextView time;
        CompoundButton onOff;
        View delete;
    }
}
