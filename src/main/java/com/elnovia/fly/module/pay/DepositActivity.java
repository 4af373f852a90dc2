/*
 * Withdraws part of the user's balance to an Alipay account. start passes the withdrawable balance
 * in fen as an extra, and initData shows it and pre-fills the amount field. The confirm handler
 * validates the account, the amount and, for farmers, the real name. It then asks for the trade
 * password and posts a transfer request with request code 100. handleResponse matches that code
 * and, on success, lowers the local balance by amountFen and posts a GET_CASH CommonEvent on
 * EventBus.
 */
package com.elnovia.fly.module.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseCode;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.CommonUtil;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发起提现
 */
@ContentView(R.layout.activity_deposit)
public class DepositActivity extends BaseActivity {

    @ViewInject(R.id.name_et)
    EditText nameEt;

    @ViewInject(R.id.money_et)
    EditText moneyEt;

    @ViewInject(R.id.ali_account_et)
    EditText aliAccountEt;

    @ViewInject(R.id.can_use_money_tv)
    TextView canUseMoneyTv;

    @ViewInject(R.id.name_ll)
    LinearLayout nameLayout;

    /**
     * Withdrawable balance in fen. It is read from the intent and reduced locally after each
     * accepted withdrawal.
     */
    private long canUseMoney;

    /**
     * Amount of the pending withdrawal in fen. It is set on confirm and read both when building
     * the request and when the success reply arrives, so it must still hold the submitted value at
     * that point.
     */
    long amountFen;

    @Override
    public String getActivityTitle() {
        return "";
    }

    /**
     * Callers pass the balance in fen under the can_use_money key that initData reads; it defaults
     * to 0 if absent.
     */
    public static void start(Context context,long canUseMoney){
        Intent i=new Intent();
        i.setClass(context, DepositActivity.class);
        i.putExtra("can_use_money",canUseMoney);
        context.startActivity(i);
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel bm= (BaseModel) msg.obj;
        switch (msg.what){
            case 100:
                // Insufficient funds is checked in this path: the server message is shown and the
                // balance is left unchanged.
                if (bm.code==ResponseCode.NOT_SUFFICIENT_FUNDS){
                    showToast(bm.message);
                }else {
                    ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.setTitle("申请提交成功");
                    dialog.setMessage("提现申请提交成功，系统会在1-2个工作日处理");
                    dialog.setHint("");
                    dialog.setType(1);
                    // Keeps the displayed balance in step without reloading. For example, 50000
                    // fen available minus a 12000 fen withdrawal leaves 38000.
                    canUseMoney -= amountFen;
                    canUseMoneyTv.setText("您的的可以提现金额为" + ToastUtil.formatMoney(canUseMoney) + "");
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.GET_CASH));
                }
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        // Dismisses the waiting dialog shown by submitTransfer before the base class handles the
        // error.
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        canUseMoney=getIntent().getLongExtra("can_use_money",0);
        canUseMoneyTv.setText("您的的可以提现金额为" + ToastUtil.formatMoney(canUseMoney) + "");
        // Pre-fills the full balance, stripping commas from the formatted money string so the text
        // passes the isNumber check and BigDecimal parsing on confirm.
        moneyEt.setText(ToastUtil.formatMoney(canUseMoney).replace(",",""));

        // Pilots do not enter a real name, so the name row is hidden; the check on confirm
        // requires a name only for FARMER.
        if (QFlyApplication.getInstance().getRoleType()== UserModel.PILOT){
            nameLayout.setVisibility(View.GONE);
        }
    }


    @Event(R.id.confirm)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (TextUtils.isEmpty(aliAccountEt.getText().toString().trim())){
                    ToastUtil.show("支付宝帐号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(moneyEt.getText().toString().trim()) || !CommonUtil.isNumber(moneyEt.getText().toString().trim())){
                    ToastUtil.show("提现金额不能为空");
                    return;
                }

                // Converts the entered yuan to fen with BigDecimal rather than floating point.
                // longValue truncates any fraction beyond two decimals, so "12.345" gives 1234.5
                // and then 1234.
                amountFen = new BigDecimal(moneyEt.getText().toString().trim())
                        .multiply(new BigDecimal(100)).longValue();
                if (amountFen<=0){
                    ToastUtil.show("提现金额必须大于0");
                    return;
                }
                // Both sides are in fen, so an amount above the balance passed in is rejected
                // before any request is sent.
                if (amountFen>canUseMoney){
                    showToast("");
                    return;
                }
                if (QFlyApplication.getInstance().getRoleType()== UserModel.FARMER){
                    if (TextUtils.isEmpty(nameEt.getText().toString().trim())){
                        ToastUtil.show("姓名不能为空");
                        return;
                    }
                }
                // The transfer is posted only after the password dialog returns a password.
                InputDialogHelper.showPasswordDialog(mContext, new InputDialogHelper.PasswordCallback() {
                    @Override
                    public void onPasswordEntered(String password) {
                        submitTransfer(password);
                    }
                });

        }

    }


    /**
     * Sends the Alipay account, the amount in fen, the real name (even when its row is hidden) and
     * the password after ToastUtil.encryptPassword. The callback routes the reply to
     * handleResponse with what = 100.
     */
    private void submitTransfer(String password){
        showWaitingDialog();
        QFlyParams params=new QFlyParams("https://api.host.example/api/balance/transfer");
        params.addParameter("aliAccount",aliAccountEt.getText().toString());
        params.addParameter("totalFee",amountFen);
        params.addParameter("realName",nameEt.getText().toString());
        params.addParameter("tradePassword", ToastUtil.encryptPassword(password));
        params.post(new QFlyCallback(this,100));
    }


}
