package com.elnovia.fly.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * The trade-password prompt: six digits, handed back as typed (callers hash it).
 */
public class InputDialogHelper {

    /**
     * Shows the prompt. Confirming with anything but six digits toasts and keeps it open; six
     * digits close it and reach the callback.
     */
    public static void showPasswordDialog(Context context, final PasswordCallback callback) {
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请输入支付密码")
                .setView(passwordEdit)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        // Set after show() so a wrong entry does not close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString().trim();
                if (!password.matches("\\d{6}")) {
                    ToastUtil.show("请输入六位数字密码");
                    return;
                }
                dialog.dismiss();
                callback.onPasswordEntered(password);
            }
        });
    }

    public interface PasswordCallback {
        void onPasswordEntered(String password);
    }
}
