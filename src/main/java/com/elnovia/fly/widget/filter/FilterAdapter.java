/*
 * List adapter for status items that shows each item's name in the shared filter row layout and
 * marks a single position as selected through the container's selected state, which the selector
 * background draws as a highlight. getView reuses recycled rows through a tagged holder, stores
 * that holder in a field, and then bindItem fills it for the requested position.
 * setSelectedPosition only stores the index, so a caller must notify the adapter to redraw.
 */
package com.elnovia.fly.widget.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.module.main.StatusPickerHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private List<StatusPickerHelper.StatusItem> items = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Refers to the holder of the row currently being bound; bindItem depends on getView having
     * set it just before.
     */
    private ViewHolder holder = null;
    /**
     * Overwritten on every bind, so it holds the item bound last, not the selected one.
     */
    private StatusPickerHelper.StatusItem selectedItem = null;
    private int selectedPosition = 0;

    class ViewHolder {
        LinearLayout container;
        TextView label;
    }


    public FilterAdapter(Context context, List<StatusPickerHelper.StatusItem> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
    }

    private void bindItem(int position) {
        selectedItem = items.get(position);
        holder.label.setText(selectedItem.name);
        holder.container.setBackgroundResource(R.drawable.cinema_filter_pop_item_bg_selector);
        // Both branches set the state explicitly because a recycled row would otherwise keep the
        // selected state of the item it showed before.
        if (position == selectedPosition) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cinema_filter_pop_item, parent, false);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.label = (TextView) convertView.findViewById(R.id.tv_filter_condition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(position);
        return convertView;
    }

}
