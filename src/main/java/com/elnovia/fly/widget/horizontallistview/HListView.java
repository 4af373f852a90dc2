package com.elnovia.fly.widget.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Horizontal tab strip: its adapter's item views side by side, sharing the width equally. A tap
 * on an item goes through {@link #performItemClick(View, int, long)}; the strip is rebuilt when
 * the adapter's data changes.
 */
public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int selection = -1;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        fillItems();
    }

    /**
     * Marks the item at position as selected (its views take their selected state).
     */
    public void setSelection(int position) {
        selection = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        View[] items = new View[count];
        for (int i = 0; i < count; i++) {
            // The item already in place is handed back for reuse.
            items[i] = adapter.getView(i, i < getChildCount() ? getChildAt(i) : null, this);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final View item = items[i];
            final int position = i;
            final long id = adapter.getItemId(i);
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            item.setSelected(i == selection);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, id);
                }
            });
        }
    }
}
