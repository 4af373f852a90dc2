/*
 * Progress dialog with a loading theme that installs its own layout on creation; back press
 * cancels it, but taps outside do not.
 */
package com.elnovia.fly.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.elnovia.fly.R;

/**
 * @ClassName LoadingDialog
 * @Description loadingDialog页面
 */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context, R.style.Loading_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.elnovia.fly.R.layout.loading_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
