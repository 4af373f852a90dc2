/*
 * Shows the user's asset summary and routes to the detail, frozen-fund, password, recharge and
 * deposit screens. initData posts two independent requests: the account (code 256) and whether a
 * trade password exists (code 101). handleResponse tells them apart by msg.what, fills the balance
 * views, and stores account and hasTradePwd, which the click handler later reads. The account is
 * requested again after re-login and whenever a CommonEvent is delivered.
 */
package com.elnovia.fly.module.property;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.ImageUtil;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UserAccount;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.module.pay.DepositActivity;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_property)
public class PersonalAssetsActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalAssetsActivity.class);
        context.startActivity(intent);
    }

    @ViewInject(R.id.property_iv)
    ImageView headImageView;
    @ViewInject(R.id.property_money)
    TextView balanceView;
    @ViewInject(R.id.property_money_foz)
    TextView freezeView;
    @ViewInject(R.id.property_money_deposit)
    TextView depositView;

    @ViewInject(R.id.set_pass_tv)
    TextView setPassView;

    /**
     * Null until the 256 response arrives; the frozen-fund and deposit clicks check it before use.
     */
    UserAccount account;
    /**
     * False until the 101 response arrives, so the password screen opens in set mode if tapped
     * before then.
     */
    private boolean hasTradePwd;

    private void loadAccount() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/route/pay/asset/account/user");
        params.post(new QFlyCallback(this, 256, UserAccount.class));
    }

    private void showAccount(UserAccount account) {
        // The first view shows the sum of the two purse amounts. For example, with purseBalance
        // 300 and purseFreeze 200, 500 is formatted. The other two views show each amount alone.
        balanceView.setText(ToastUtil.formatAmount(account.purseBalance + account.purseFreeze) + "元");
        freezeView.setText(ToastUtil.formatAmount(account.purseFreeze) + "元");
        depositView.setText(ToastUtil.formatAmount(account.purseBalance) + "元");
    }

    private void loadTradePwdStatus() {
        QFlyParams params = new QFlyParams("https://api.backend.example/api/user/hasTradePwd");
        // No waiting dialog is shown for this request, though handleResponse still calls
        // hideWaitingDialog when its reply arrives.
        params.post(new QFlyCallback(this, 101, Boolean.class));
    }

    @Override
    public String getActivityTitle() {
        return "个人资产";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        switch (msg.what) {
            case 101: {
                // Unboxes the Boolean reply; only a true value relabels the entry, otherwise the
                // layout's text stays.
                hasTradePwd = (Boolean) baseModel.obj;
                if (hasTradePwd) {
                    setPassView.setText("重置支付密码");//重置支付密码
                }
                break;
            }
            case 256: {
                account = (UserAccount) baseModel.obj;
                showAccount(account);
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
        // Relies on the statically held current user already being set when this screen opens.
        ImageUtil.displayImage(headImageView, PersonalCenterFragment.currentUser.getHeadPortrait(), ImageUtil.getDefaultOptions());
        loadAccount();
        loadTradePwdStatus();
    }

    //微信充值成功
    public void onEventMainThread(CommonEvent event) {
        Log.e("PersonalAssert", "微信充值成功");
        loadAccount();
    }

    @Event({R.id.property_des, R.id.property_foz_relative, R.id.property_setpass_relative, R.id.property_rechange, R.id.property_deposit_tv, R.id.property_getmoney})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.property_des:
                PersonalAssetsDetailActivity.start(this);
                break;
            case R.id.property_foz_relative:
                // Passes the frozen amount with type 2, so the list screen uses frozen-fund
                // wording. Without loaded account data, a toast is shown instead.
                if (account != null) {
                    MyPropertyActivity.start(this, account.purseFreeze, 2);
                } else {
                    ToastUtil.show("数据不正确");
                }
                break;
            case R.id.property_setpass_relative:
                // 101 opens the reset flow, which asks for an SMS code; 256 opens the plain set
                // flow.
                SetPayPasswordActivity.start(this, hasTradePwd ? 101 : 256);
                break;
            case R.id.property_rechange:
                RechargeActivity.start(this);
                break;
            case R.id.property_deposit_tv:
                // Opens deposit with the current purse balance only once the account has loaded;
                // before that the tap does nothing.
                if (account!=null) DepositActivity.start(this,account.purseBalance);
        }
    }


    @Override
    public void onLoginSuccess(UserLoginInfo info) {
        loadAccount();
    }
}
