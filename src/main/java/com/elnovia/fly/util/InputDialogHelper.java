package com.elnovia.fly.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * The trade-password prompt: up to six digits, handed back as typed (callers hash it).
 */
public class InputDialogHelper {

    /**
     * Shows the prompt. Confirming closes it and hands the entry to the callback.
     */
    public static void showPasswordDialog(Context context, final PasswordCallback callback) {
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        new AlertDialog.Builder(context)
                .setTitle("请输入支付密码")
                .setView(passwordEdit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPasswordEntered(passwordEdit.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface PasswordCallback {
        void onPasswordEntered(String password);
    }
}
