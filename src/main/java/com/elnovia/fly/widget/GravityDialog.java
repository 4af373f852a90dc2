/*
 * Dialog base that is cancelable from construction and can be shown pinned to a window gravity
 * with a caller-chosen width and a height that wraps its content.
 */
package com.elnovia.fly.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.elnovia.fly.R;

/**
 * @ClassName GravityDialog
 * @Description 对话框基类
 */
public class GravityDialog extends Dialog {

	Context context;

	public GravityDialog(Context context) {
		this(context, R.style.default_dialog);
	}

	public GravityDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
		makeCancelable();
	}

	private void makeCancelable() {
		setCancelable(true);
	}

	/**
	 * Dismisses only while visible, so calling it on a hidden dialog does nothing.
	 */
	public void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Gravity and layout are set after super.show(), on the now-shown window; any exception is
	 * printed and swallowed, so a failure leaves the dialog unshown or unstyled without reaching
	 * the caller.
	 */
	public void showWithGravity(int gravity, int width) {
		try {
			super.show();
			Window window = getWindow();
			window.setGravity(gravity);
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
