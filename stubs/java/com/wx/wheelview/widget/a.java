/*
 * Stand-in for the wheel picker dialog of the WheelView library (com.wx.wheelview.widget.a), written from this
 * app's calls (FirstPayActivity's percentage picker): a title, a list of rows of which one is selected, a button in
 * the given colour that reports the selected row to the listener and closes the dialog. The "wheel" is an
 * AlertDialog single-choice list about as tall as the given number of visible rows.
 */
package com.wx.wheelview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** Receives the row selected when the button is pressed. */
    public interface a_2 {
        void a(int position, String item);
    }

    private static final int ROW_HEIGHT_DP = 48;

    private final Context context;
    private String title;
    private List<String> items = new ArrayList<>();
    private String buttonText;
    private Integer buttonColor;
    private int visibleCount;
    private int selection;
    private a_2 listener;

    public a(Context context) {
        this.context = context;
    }

    /** Title. */
    public a a(String title) {
        this.title = title;
        return this;
    }

    /** Rows. */
    public a a(List<String> items) {
        this.items = items;
        return this;
    }

    /** Button text. */
    public a b(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /** Button colour (a colour value). */
    public a a(int color) {
        this.buttonColor = color;
        return this;
    }

    /** Number of visible rows. */
    public a b(int visibleCount) {
        this.visibleCount = visibleCount;
        return this;
    }

    /** Selected row. */
    public a c(int selection) {
        this.selection = selection;
        return this;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Shows the dialog. */
    public void a() {
        final int[] current = {selection};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[items.size()]), selection,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                current[0] = which;
                            }
                        })
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null && current[0] >= 0 && current[0] < items.size()) {
                            listener.a(current[0], items.get(current[0]));
                        }
                    }
                })
                .show();
        if (buttonColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
        }
        ListView listView = dialog.getListView();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (visibleCount > 0 && params != null) {
            params.height = Math.round(visibleCount * ROW_HEIGHT_DP
                    * context.getResources().getDisplayMetrics().density);
            listView.setLayoutParams(params);
        }
    }
}
