/*
 * Sets or resets the six-digit trade password. The "type" extra is read in getActivityTitle, and
 * initData and submitPassword both depend on it. Type 101 means reset, which shows the SMS code
 * field and requires a code; any other value sends only the password. The send-code link posts an
 * SMS request with code 102 and, on success, starts a 60-step countdown that disables the link. A
 * success reply for 101 or 256 shows a toast and closes the screen.
 */
package com.elnovia.fly.module.property;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.CountdownHelper;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_pay_password)
public class SetPayPasswordActivity extends BaseActivity {
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SetPayPasswordActivity.class);
        intent.putExtra("type", type); //101 重置密码
        context.startActivity(intent);
    }

    @ViewInject(R.id.set_pass_et)
    EditText passwordEdit;
    @ViewInject(R.id.set_pass_et1)
    EditText confirmEdit;
    @ViewInject(R.id.verify_code_et)
    EditText verifyCodeEdit;

    @ViewInject(R.id.get_verify_code_tv)
    TextView getCodeView;
    @ViewInject(R.id.verify_code_rl)
    RelativeLayout verifyCodeLayout;

    /**
     * Stays -1 until getActivityTitle reads the extra, where a missing extra gives 0.
     */
    private int type = -1;

    @Event({R.id.set_pass_btn, R.id.get_verify_code_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_pass_btn:
                String password = passwordEdit.getText().toString().trim();
                String confirm = confirmEdit.getText().toString().trim();
                // Only exactly six digits pass, for example "012345"; "12345" or "12a456" show the
                // hint and stop. The input is trimmed first, so surrounding spaces are ignored.
                if (TextUtils.isEmpty(password) || password.length() != 6 || !password.matches("\\d{6}")) {
                    showToast("请输入六位数字密码");
                    return;
                }
                // Matching entries are submitted; a mismatch only shows a toast.
                if (password.equals(confirm)) {
                    submitPassword(password, confirm);
                } else {
                    ToastUtil.show("两次输入的密码不相同");
                }
                break;
            case R.id.get_verify_code_tv:
                sendSmsCode();
                break;
        }
    }

    private void sendSmsCode() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/sms/code/send");
        // The code is sent to the mobile number of the statically held current user.
        params.addParameter("mobile", PersonalCenterFragment.currentUser.getMobile());
        params.addParameter("captcha", "");
        params.addParameter("biz", "tardpassword");
        params.addParameter("type", "1");
        params.post(new QFlyCallback(this, 102));
    }


    public void submitPassword(String pwd, String pwd2) {
        QFlyParams params = new QFlyParams("https://api.backend.example/api/user/upTradePwd");
        // In reset mode, an empty code field stops the submit with a hint before anything is
        // posted.
        if (type == 101) {
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                showToast("请输入验证码");
                return;
            }
            params.addParameter("smsCode", verifyCodeEdit.getText().toString().trim());
        }
        // Only the confirm value is sent; both callers have already checked that it equals the
        // first entry.
        params.addParameter("tradePwd", pwd2);
        params.post(new QFlyCallback(this, 256));
        // The waiting dialog is shown after posting; handleResponse or handleResponseError hides
        // it.
        showWaitingDialog();
    }

    @Override
    public String getActivityTitle() {
        // Reading type here is what initData relies on. If initData ran with type still -1, the
        // code row would stay hidden even in reset mode.
        type = getIntent().getIntExtra("type", 0);
        return type == 101 ? "重置支付密码" : "设置支付密码";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        switch (msg.what) {
            case 101:
            case 256: {
                ToastUtil.show("设置成功");
                finish();
                break;
            }
            case 102: {
                showToast("验证码已发送");
                // Counts down 60 ticks. Each tick disables the link and shows the remaining count,
                // such as "45s"; on finish the link is enabled again with a retry label and its
                // normal color.
                CountdownHelper.getInstance().start(60, new CountdownHelper.OnCountdownListener() {
                    @Override
                    public void onFinish() {
                        getCodeView.setEnabled(true);
                        getCodeView.setText("重新获取验证码");
                        getCodeView.setTextColor(getResources().getColor(R.color.color_293651));
                    }

                    @Override
                    public void onTick(int tick) {
                        getCodeView.setEnabled(false);
                        getCodeView.setText(String.format("%ds", tick));
                        getCodeView.setTextColor(getResources().getColor(R.color.red));

                    }
                });
                break;
            }

        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        // Only reset mode reveals the verification code row; in any other mode it keeps the
        // visibility set by its layout.
        if (type == 101) verifyCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess(UserLoginInfo info) {
        // Re-login resubmits whatever is in the fields, after the same six-digit and equality
        // checks as the button.
        String password = passwordEdit.getText().toString().trim();
        String confirm = confirmEdit.getText().toString().trim();
        if (!password.matches("\\d{6}")) {
            showToast("请输入六位数字密码");
        } else if (password.equals(confirm)) {
            submitPassword(password, confirm);
        } else {
            ToastUtil.show("两次输入的密码不相同");
        }
    }
}
