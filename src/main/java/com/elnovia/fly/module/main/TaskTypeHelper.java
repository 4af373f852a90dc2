/*
 * Shows a bottom dialog with five task-type entries, coded 10 to 50, from one process-wide helper
 * that keeps the Context of its first getInstance call. Each show inflates a fresh view, builds a
 * new GravityDialog held in popup, sets currentType to the passed type and wires the entries to
 * selectType. selectType skips the type already current; 10 closes the dialog, while 20 to 50 only
 * show a toast.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.util.DensityUtil;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.GravityDialog;

public class TaskTypeHelper {
    private static TaskTypeHelper instance;

    private Context context;
    /**
     * Replaced on every show; setType and the close button act on the latest dialog.
     */
    private GravityDialog popup = null;
    private int currentType;

    public TaskTypeHelper(Context context) {
        this.context = context;
    }

    public static TaskTypeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TaskTypeHelper(context);
        }
        return instance;
    }

    private void setType(int type) {
        switch (type) {
            case 10:
                popup.dismiss();
                break;
            case 20:
            case 30:
            case 40:
            case 50:
                ToastUtil.show("敬请期待");
                break;
        }
    }

    /**
     * Example: with currentType 10, tapping 20 stores 20 and shows the toast. Tapping 20 again
     * returns at once, so the toast does not repeat until another type is chosen.
     */
    public void selectType(int type) {
        if (type == currentType) {
            return;
        }
        currentType = type;
        setType(type);
    }

    public void show(int taskType) {
        final View popupView = LayoutInflater.from(context).inflate(R.layout.layout_task_type, null);
        final TextView closeTv = (TextView) popupView.findViewById(R.id.task_id_close_tv);

        popup = new GravityDialog(context);
        popup.setContentView(popupView);
        // The dialog sits at the bottom and spans the full screen width.
        popup.showWithGravity(Gravity.BOTTOM, DensityUtil.getScreenWidth());

        // Set after the dialog is shown; selectType compares taps against this value.
        currentType = taskType;

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only if the dialog is still showing.
                popup.dismissIfShowing();
            }
        });
        ((LinearLayout) popupView.findViewById(R.id.icon_zhibao_linear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(10);
            }
        });
        ((LinearLayout) popupView.findViewById(R.id.icon_hangpai_linear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(20);
            }
        });
        ((LinearLayout) popupView.findViewById(R.id.icon_cehui_linear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(30);
            }
        });
        ((LinearLayout) popupView.findViewById(R.id.icon_xunjian_linear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(40);
            }
        });
        ((LinearLayout) popupView.findViewById(R.id.icon_fanghai_linear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(50);
            }
        });
    }


}
