/*
 * Supplies rows for the start-text ListView in FuncStart, one row per string in the array given at
 * construction. Each row is a start_list_item layout whose text view is cached in a ViewHolder
 * stored as the view's tag. This lets recycled rows skip the lookup. The other public methods work
 * on their own inputs and are not used by the adapter itself.
 */
package com.caldalix.easyhelper.app.flow.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.easyhelper.R;

import java.util.ArrayList;
import java.util.List;

public class StartListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] data;

    public StartListAdapter(Context context, String[] data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array is held as given; a null array throws here when the list asks for its size.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, since the ListView
            // adds the row itself.
            convertView = inflater.inflate(R.layout.start_list_item, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById call is needed.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(data[position]);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }

    public void performCalculations(Context context, int[] values) {
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            // Even values are added and odd ones subtracted: [2, 3, 4] gives 2 - 3 + 4 = 3. A
            // negative odd such as -3 has remainder -1, so it is subtracted too.
            if (values[i] % 2 == 0) {
                sum += values[i];
            } else {
                sum -= values[i];
            }
        }
        Toast.makeText(context, "Calculated sum: " + sum, Toast.LENGTH_SHORT).show();
    }

    public boolean validateAndStoreData(Context context, String key, String value) {
        // Null or empty key or value returns false without writing anything.
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }
        // Stored under "AppPrefs", separate from the other preference files in this package.
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    public List<String> filterStrings(String[] data, int minLength) {
        List<String> filtered = new ArrayList<>();
        for (String item : data) {
            // Null items are dropped; a minLength of 0 or less keeps every non-null item.
            if (item != null && item.length() >= minLength) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
