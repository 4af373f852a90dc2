/*
 * Keeps one process-wide status filter backed by a fixed list of task statuses, with code 0 as the
 * all entry, and shows it in a SingleFilterPopup made on the first show. Each show preselects the
 * row matching the current code and rewires the popup's callbacks to the helper's listener. The
 * instance keeps the Context from its first getInstance call; later contexts are ignored.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.view.View;

import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.widget.filter.SingleFilterPopup;

import java.util.ArrayList;
import java.util.List;

public class StatusPickerHelper {
    private static StatusPickerHelper instance;

    SingleFilterPopup picker;
    /**
     * List order is the popup's row order, which indexOfStatus maps codes onto.
     */
    private List<StatusItem> statuses = new ArrayList<StatusItem>()
    {{
            add(new StatusItem("全部", 0));
            add(new StatusItem("报名中", TaskStatus.AUDITING_PASS));
            add(new StatusItem("待指定", TaskStatus.TO_ASSIGN));
            add(new StatusItem("交易成功", TaskStatus.TRADE_SUCCESS));
            add(new StatusItem("交易关闭", TaskStatus.FINISHED));
    }};
    private Context context;
    private StatusSelectListener listener;

    public StatusPickerHelper(Context context) {
        this.context = context;
    }

    public static StatusPickerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatusPickerHelper(context);
        }
        return instance;
    }

    /**
     * Linear search by code; a code not in the list falls back to row 0, the all entry. Example:
     * TaskStatus.TO_ASSIGN gives 2.
     */
    public int indexOfStatus(int code) {
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).code == code) {
                return i;
            }
        }
        return 0;
    }

    public interface StatusSelectListener {
        void onDismissed(int flag);
        void onStatusSelected(int code, String statusName);
    }

    public void show(View hostView, int statusCode) {
        if (picker == null) {
            picker = new SingleFilterPopup(context,statuses);
        }
        picker.setSelectedPosition(indexOfStatus(statusCode));
        // The callbacks read listener only when they fire. So a listener set just after show, as
        // TaskCenterFragment does, still gets this selection.
        picker.setListener(new SingleFilterPopup.SingleFilterListener() {
            @Override
            public void onDismiss2(int flag) {
                if (listener != null) {
                    listener.onDismissed(flag);
                }
            }

            @Override
            public void onItemSelected(int filterType, int SelectedPosition, int code, String name) {
                if (listener != null) {
                    listener.onStatusSelected(code, name);
                }
            }
        });
        picker.show(hostView);
    }

    public void setListener(StatusSelectListener listener) {
        this.listener = listener;
    }

    public static class StatusItem {
        public String name;
        public int code;

        public StatusItem(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }
}
