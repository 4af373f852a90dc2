package com.elnovia.fly.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog built in code: title, message, sub-content, hint and one or two buttons.
 * <p>
 * It shows itself: {@link #setType(int)} shows it, and setting a button of a two-button dialog
 * shows it too (most callers never call show()). Text setters work before and after showing.
 * Empty texts hide their line. A button runs its listener (callers dismiss the dialog themselves);
 * a button without a listener dismisses the dialog.
 * <p>
 * {@link #setContentView(View)} (from Dialog) replaces the whole content, for the photo and list
 * pickers, which call show() themselves.
 * <p>
 * Views: title {@code android.R.id.title}, message {@code android.R.id.message}, positive button
 * {@code android.R.id.button1}, negative button {@code android.R.id.button2}.
 */
public class ConfirmDialog extends Dialog {
    /** Two buttons (confirm and cancel). */
    private static final int TYPE_CONFIRM = 0;
    /** One button that acknowledges a notice. */
    private static final int TYPE_NOTICE = 1;

    private int type = TYPE_CONFIRM;

    private TextView titleView;
    private TextView messageView;
    private TextView subContentView;
    private TextView hintView;
    private Button positiveButton;
    private Button negativeButton;

    private String positiveText;
    private String negativeText;
    private String buttonText = "确定";
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(buildContent(context));
        updateButtons();
    }

    private View buildContent(Context context) {
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(12));
        root.setMinimumWidth(dp(280));
        root.setBackgroundColor(Color.WHITE);

        titleView = addText(root, android.R.id.title, 18, Color.parseColor("#2f2f2f"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = addText(root, android.R.id.message, 15, Color.parseColor("#2f2f2f"));
        subContentView = addText(root, View.NO_ID, 13, Color.parseColor("#666666"));
        hintView = addText(root, View.NO_ID, 13, Color.parseColor("#999999"));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(12);
        root.addView(buttons, rowParams);

        negativeButton = addButton(buttons, android.R.id.button2);
        positiveButton = addButton(buttons, android.R.id.button1);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, negativeListener);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, positiveListener);
            }
        });
        return root;
    }

    private TextView addText(LinearLayout root, int id, int sp, int color) {
        TextView text = new TextView(root.getContext());
        text.setId(id);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(8);
        root.addView(text, params);
        return text;
    }

    private Button addButton(LinearLayout row, int id) {
        Button button = new Button(row.getContext());
        button.setId(id);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void onButtonClick(View v, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void updateButtons() {
        if (type == TYPE_NOTICE) {
            positiveButton.setText(buttonText);
            negativeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    private void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    public void setTitle(String title) {
        setLine(titleView, title);
    }

    public void setMessage(String message) {
        setLine(messageView, message);
    }

    public void setSubContent(String subContent) {
        setLine(subContentView, subContent);
    }

    public void setHint(String hint) {
        setLine(hintView, hint);
    }

    /**
     * Text of the single button of a notice (type 1); "确定" until this is called.
     */
    public void setButtonText(String text) {
        buttonText = text;
        updateButtons();
    }

    /**
     * 0 = two buttons, 1 = single-button notice. Shows the dialog.
     */
    public void setType(int type) {
        this.type = type;
        updateButtons();
        showIfHidden();
    }

    /**
     * Sets the confirm button and shows the dialog.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        updateButtons();
        showIfHidden();
    }

    /**
     * Sets the cancel button and shows the dialog.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        updateButtons();
        showIfHidden();
    }
}
