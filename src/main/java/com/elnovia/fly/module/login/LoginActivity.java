/*
 * Signs the user in with a mobile number and a four-digit SMS code. requestVerifyCode and login
 * post requests tagged 256 and 257, and handleResponse routes the replies by that tag. A 256 reply
 * starts a countdown of 60 that locks the resend text. A 257 reply saves the session, caches the
 * role fields, posts a LoginInfoEvent and closes the screen. The two clear icons start hidden,
 * text watchers show them whenever their field holds non-blank text, and tapping one empties its
 * field.
 */
package com.elnovia.fly.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.event.LoginInfoEvent;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.util.CountdownHelper;
import com.elnovia.fly.util.SessionManager;
import com.elnovia.fly.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.phone_number_et)
    EditText phoneNumberEdit;
    @ViewInject(R.id.verify_code_et)
    EditText verifyCodeEdit;
    @ViewInject(R.id.get_verify_code_tv)
    TextView getVerifyCodeText;
    @ViewInject(R.id.login_iv_clear)
    ImageView phoneClearIcon;
    @ViewInject(R.id.login_code_iv_clear)
    ImageView codeClearIcon;


    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Event(value = {2131558897, 2131558898, 2131558895, 2131558896, 2131558664, 2131558665, 2131558666,
            2131558899})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code_tv:
                requestVerifyCode();
                break;
            case R.id.login_btn:
                // The checks run in order and stop at the first failure, so only one toast
                // appears: empty number, length other than 11, empty code, length other than 4.
                // Example: a 10-digit number stops at the second check before the code is looked
                // at.
                String pwd = verifyCodeEdit.getText().toString().trim();
                String userName = phoneNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showToast("请输入手机号");
                    return;
                } else if (userName.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast("输入验证码");
                    return;
                } else if (pwd.length() != 4) {
                    showToast("请输入四位验证码");
                    return;
                }
                login();
                break;
            case R.id.login_iv_clear:
                phoneNumberEdit.setText("");
                break;
            case R.id.login_code_iv_clear:
                verifyCodeEdit.setText("");
                break;

        }
    }

    /**
     * Sends the raw number text with biz "login"; the reply is handled under 256 in
     * handleResponse.
     */
    private void requestVerifyCode() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/sms/code/send");
        params.addParameter("mobile", phoneNumberEdit.getText().toString());
        params.addParameter("captcha", "");
        params.addParameter("biz", "login");
        params.addParameter("type", "1");
        params.post(new QFlyCallback(this, 256));
    }

    /**
     * Posts the number and the typed code as "password"; the reply is parsed into UserLoginInfo
     * and handled under 257.
     */
    private void login() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/login");
        params.addParameter("mobile", phoneNumberEdit.getText().toString());
        params.addParameter("password", verifyCodeEdit.getText().toString());
        params.post(new QFlyCallback(this, 257, UserLoginInfo.class));
    }

    @Override
    public void handleResponse(Message msg) {
        // Hides the dialog first, so both successful replies dismiss the waiting dialog that
        // requestVerifyCode or login showed.
        hideWaitingDialog();
        BaseModel model = (BaseModel) msg.obj;
        switch (msg.what) {
            case 256:
                showToast("验证码已发送");
                // Each tick keeps the text disabled and red with the remaining count, for example
                // "42s". onFinish enables it again with the retry text, so a disabled view cannot
                // start a second request mid-countdown.
                CountdownHelper.getInstance()
                        .start(60, new CountdownHelper.OnCountdownListener() {
                            @Override
                            public void onFinish() {
                                getVerifyCodeText.setEnabled(true);
                                getVerifyCodeText.setText("重新获取验证码");
                                getVerifyCodeText.setTextColor(getResources().getColor(R.color.color_293651));
                            }

                            @Override
                            public void onTick(int seconds) {
                                getVerifyCodeText.setEnabled(false);
                                getVerifyCodeText.setText(seconds + "s");
                                getVerifyCodeText.setTextColor(getResources().getColor(R.color.red));
                            }
                        });
                break;
            case 257:
                // The session is saved and the role fields are cached before the event is posted
                // and the screen finishes.
                UserLoginInfo info = (UserLoginInfo) model.obj;
                SessionManager.getInstance().saveSession();
                CacheStore.getInstance().put("roleType", info.roleType);
                CacheStore.getInstance().put("roleState", info.roleState);
                ToastUtil.show("登录成功");
                LoginInfoEvent event = new LoginInfoEvent();
                event.isLogin = true;
                event.model = info;
                EventBus.getDefault().post(event);
                finish();
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        // Both fields start empty, so the icons start hidden; the watchers below then keep them in
        // step with the text.
        phoneClearIcon.setVisibility(View.GONE);
        codeClearIcon.setVisibility(View.GONE);

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads and trims the field text, so a field holding only spaces keeps its icon
                // hidden.
                String account = phoneNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    phoneClearIcon.setVisibility(View.GONE);
                } else {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher: a blank code keeps codeClearIcon hidden.
                String code = verifyCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    codeClearIcon.setVisibility(View.GONE);
                } else {
                    codeClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
