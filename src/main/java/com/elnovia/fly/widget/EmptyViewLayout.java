/*
 * Builds the message and retry button in code and keeps a single int state that both the display
 * and the retry callback read. setState stores the state, redraws both views through showState and
 * makes the layout visible.
 */
package com.elnovia.fly.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in the place of an empty list. State 1: loading failed, with a retry button that calls
 * the {@link OnButtonClickListener} with the state. State 2: no data.
 */
public class EmptyViewLayout extends LinearLayout {
    private static final int STATE_FAILED = 1;
    private static final int STATE_NO_DATA = 2;

    public interface OnButtonClickListener {
        void onButtonClick(View v, int state);
    }

    private TextView messageView;
    private Button retryButton;
    /**
     * Starts as no data, so a newly created view shows the no-data text with the button hidden.
     */
    private int state = STATE_NO_DATA;
    private OnButtonClickListener buttonClickListener;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            // It covers the list it replaces.
            setBackgroundColor(Color.WHITE);
        }

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        retryButton.setText("重新加载");
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12dp to pixels, truncated rather than rounded: at density 1.5 this is 18 px.
        buttonParams.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(retryButton, buttonParams);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    // Passes the state current at click time; with no listener set the tap does
                    // nothing.
                    buttonClickListener.onButtonClick(v, state);
                }
            }
        });
        // Runs last because it touches both views; without it the message would stay blank until
        // setState is called.
        showState();
    }

    /**
     * Shows the given state (1 failed with retry, 2 no data) and makes this view visible.
     */
    public void setState(int state) {
        this.state = state;
        showState();
        // Nothing in this class hides the layout again; setVisibility does that.
        setVisibility(VISIBLE);
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    private void showState() {
        // Any value other than 1 falls through to no data: setState(0) shows the no-data text
        // without a button.
        if (state == STATE_FAILED) {
            messageView.setText("加载失败");
            retryButton.setVisibility(VISIBLE);
        } else {
            messageView.setText("暂无数据");
            retryButton.setVisibility(GONE);
        }
    }
}
