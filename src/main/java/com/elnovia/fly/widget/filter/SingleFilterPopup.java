/*
 * Single-choice drop-down that reuses the three-column filter layout with only the first list
 * visible, backed by a FilterAdapter over status items. The PopupWindow is created lazily on the
 * first show, with the list sized by item count, and then opened below the anchor. Picking a row
 * dismisses the popup and reports the item's code and name, and any dismissal reports onDismiss2
 * through the listener set at show time.
 */
package com.elnovia.fly.widget.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnovia.fly.R;
import com.elnovia.fly.util.DensityUtil;
import com.elnovia.fly.module.main.StatusPickerHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleFilterPopup {

    private View rootView;
    private PopupWindow popupWindow;
    private LayoutInflater inflater = null;
    private Context context;

    private LinearLayout popContainer;
    private ListView listView;
    private FilterAdapter adapter;

    private List<StatusPickerHelper.StatusItem> items = new ArrayList<>();

    private SingleFilterListener listener;

    private int filterType = 1;

    private int selectedPosition = 0;


    public SingleFilterPopup(Context context, List<StatusPickerHelper.StatusItem> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.cinema_filter_pop, null);
        popContainer = (LinearLayout) rootView.findViewById(R.id.ll_pop_view);
        // Only the first column is used; the city and district columns are hidden so the list
        // fills the layout alone.
        listView = (ListView) rootView.findViewById(R.id.province_lst);
        rootView.findViewById(R.id.city_lst).setVisibility(View.GONE);
        rootView.findViewById(R.id.district_lst).setVisibility(View.GONE);

        adapter = new FilterAdapter(context, items);
        listView.setAdapter(adapter);
        // Applies the initial selection of 0 before the popup is first shown.
        adapter.setSelectedPosition(selectedPosition);
        adapter.notifyDataSetChanged();
        listView.setSelection(selectedPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The item's code is passed as the id argument and its name as the text.
                    listener.onItemSelected(filterType, position, items.get(position).code, items.get(position).name);
                }
            }
        });

        popContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Updates the adapter's index, redraws the rows and scrolls the list so the chosen row is in
     * view.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        adapter.setSelectedPosition(selectedPosition);
        adapter.notifyDataSetChanged();
        listView.setSelection(selectedPosition);
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            // 列表高度按条目数计算,无数据时为200,最多175
            int height = 200;
            // The height is assigned inside the condition from items.size() * 35 dp. For example,
            // 3 items give 105 dp, and 6 items give 210, which is cut to 175; a null or empty list
            // keeps 200.
            if (items != null && !items.isEmpty() && (height = items.size() * 35) > 175) {
                height = 175;
            }
            listView.getLayoutParams().height = DensityUtil.dpToPx(height);
            // The popup fills its parent; being focusable and outside-touchable with a non-null
            // background lets outside taps and back press close it.
            popupWindow = new PopupWindow(getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Offsets are 2 pixels right and down from the anchor's bottom-left corner; the dismiss
        // listener is set again on every show and replaces the previous one.
        popupWindow.showAsDropDown(anchor, 2, 2);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss2(filterType);
                }
            }
        });
    }


    public void setListener(SingleFilterListener listener) {
        this.listener = listener;
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * which carries filterType; id receives the chosen item's code, and text receives its name.
     */
    public interface SingleFilterListener {
        void onItemSelected(int which, int pos, int id, String text);
        void onDismiss2(int which);
    }

}
