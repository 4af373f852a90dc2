/*
 * Shows a list of task state names and marks one as selected with a visible icon and a highlight
 * color, giving the others a hidden icon and a plain color. getView reuses or creates an item view
 * and leaves the matching ViewHolder in the shared holder field. bindItem then fills that holder,
 * so the two must run in that order. setSelectedIndex changes the marked row and redraws the list.
 */
package com.elnovia.fly.module.pilot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.model.TaskStateInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskStateAdapter extends BaseAdapter {
    private List<TaskStateInfo> states = new ArrayList<TaskStateInfo>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holder of the view currently being bound; getView sets it just before bindItem reads it.
     */
    private TaskStateAdapter.ViewHolder holder = null;

    /**
     * Starts at 0, so the first state is marked until setSelectedIndex is called.
     */
    private int selectedIndex = 0;

    public TaskStateAdapter(Context context, List<TaskStateInfo> states) {
        this.context = context;
        this.states = states;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        TextView stateText;
        ImageView selectorIcon;
    }

    private View createItemView(View convertView) {
        holder = new TaskStateAdapter.ViewHolder();
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the list.
        convertView = inflater.inflate(R.layout.task_state_item, null);
        holder.stateText = (TextView) convertView.findViewById(R.id.tv_movie_date);
        holder.selectorIcon = (ImageView) convertView.findViewById(R.id.iv_selector);
        convertView.setTag(holder);
        return convertView;
    }


    private void bindItem(int position) {

        holder.stateText.setText(states.get(position).getState());
        if (position == selectedIndex) {
            holder.selectorIcon.setVisibility(View.VISIBLE);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_e65426));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so unselected texts stay aligned
            // with the selected one.
            holder.selectorIcon.setVisibility(View.INVISIBLE);
            holder.stateText.setTextColor(context.getResources().getColor(R.color.color_2f2f2f));
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(position);
        return convertView;
    }

}
