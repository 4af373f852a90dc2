/*
 * Pays a price in fen from the in-app wallet balance. initData reads the extras and requests the
 * balance (code 100). On confirm, the screen offers a recharge when the price exceeds that
 * balance, and otherwise asks whether a trade password exists (code 101). With a password set, the
 * entered password is salted, MD5-hashed and sent by submitPayment to one of two endpoints chosen
 * by payType: 1 releases a new task from the bundled parameters (code 102), and 2 makes a task's
 * final payment (code 103). Without a password, the user is sent to set one.
 */
package com.elnovia.fly.module.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.pay.AccountBalanceModel;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.property.SetPayPasswordActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;

import java.util.Set;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {

    @ViewInject(R.id.pay_money)
    TextView payMoneyTv;

    @ViewInject(R.id.account_balance_tv)
    TextView accountBalanceTv;

    /**
     * Amount to pay in fen, compared with purseBalance on confirm.
     */
    long payPrice;

    //待支付的账户用户余额
    long purseBalance;

    /**
     * Request parameters for a new task; only start supplies them and only payType 1 reads them.
     */
    Bundle payParams;

    /**
     * Defaults to 1 and is kept when the intent has no pay_type extra, so start always leads to
     * the new-task payment; startForResult sets it explicitly.
     */
    int payType=1;

    /**
     * Task to settle for payType 2; -1 when the intent carries none.
     */
    long taskId;


    /**
     * Builds a two-button dialog whose positive action closes it and opens RechargeActivity.
     */
    private void showRechargeDialog(){
        final ConfirmDialog dialog=new ConfirmDialog(this);
        dialog.setType(0);
        dialog.setTitle("");
        dialog.setMessage("");

        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RechargeActivity.start(PayActivity.this);
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public static void start(Context context,long payPrice,Bundle payParams){
        Intent i=new Intent();
        i.setClass(context,PayActivity.class);
        i.putExtra("payPrice",payPrice);
        i.putExtra("bundle",payParams);
        context.startActivity(i);
    }

    /**
     * Used by callers that need the outcome: the final-payment path calls setResult(RESULT_OK) and
     * finishes, which returns under requestCode. No bundle is passed here.
     */
    public static void startForResult(BaseActivity context,long payPrice,int payType, long taskId,int requestCode){
        Intent i=new Intent();
        i.setClass(context,PayActivity.class);
        i.putExtra("payPrice",payPrice);
        i.putExtra("pay_type",payType);
        i.putExtra("task_id",taskId);
        context.startActivityForResult(i,requestCode);
    }


    private void submitPayment(String password){
        showWaitingDialog();
        switch (payType){
            case 1://新建后支付
                QFlyParams params=new QFlyParams("https://api.host.example/api/route/task/manage/task/release");
                Set<String> keySets = payParams.keySet();
                // Requires a non-null bundle whose values are all Strings, since each value is
                // cast while being copied as a request parameter.
                for (String key : keySets) {
                    params.addParameter(key,(String) payParams.get(key));
                }
                // Hashes the password as MD5 of the password, "{", the app's fly salt and "}", so
                // the plain password is not sent.
                params.addParameter("tradePassword", MD5.md5(password+"{"+QFlyApplication.getInstance().getFlySalt()+"}"));
                params.post(new QFlyCallback(this,102,AccountBalanceModel.class));

                break;

            case 2://最后一次调用支付
                QFlyParams params2=new QFlyParams("https://api.host.example/api/route/task/manage/task/farmerLastPaymentJson");
                params2.addParameter("taskId",taskId);
                params2.addParameter("", MD5.md5(password+"{"+QFlyApplication.getInstance().getFlySalt()+"}"));
                params2.post(new QFlyCallback(this,103));
                break;
        }

    }

    //加载支付帐户余额
    private void loadBalance(){
        // The balance reply comes back under code 100 and updates purseBalance and its label.
        showWaitingDialog();
        QFlyParams params=new QFlyParams("https://api.host.example/api/route/pay/asset/account/user");
        params.post(new QFlyCallback(this,100, AccountBalanceModel.class));
    }

    /**
     * Asks the server whether a trade password is set; the Boolean reply (code 101) decides
     * between the password dialog and SetPayPasswordActivity.
     */
    private void checkTradePassword(){
        showWaitingDialog();
        QFlyParams params=new QFlyParams("https://api.host.example/api/user/hasTradePwd");
        params.post(new QFlyCallback(this,101,Boolean.class));
    }



    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel bm= (BaseModel) msg.obj;
        switch (msg.what){
            case 100:
                AccountBalanceModel abm=(AccountBalanceModel)bm.obj;
                // Until this reply arrives, purseBalance stays 0, so confirming with any positive
                // price takes the recharge branch.
                purseBalance=abm.getPurseBalance();
                accountBalanceTv.setText(""+ToastUtil.formatMoney(purseBalance));
                break;
            case 101:
                Boolean isSet= (Boolean) bm.obj;
                if (isSet){
                    InputDialogHelper.showPasswordDialog(mContext,
                            new InputDialogHelper.PasswordCallback() {
                                @Override
                                public void onPasswordEntered(final String password) {
                                    submitPayment(password);
                                }
                            });
                }else{
                    // No trade password exists yet, so this opens the screen to set one with
                    // request code 256.
                    SetPayPasswordActivity.start(this,256);
                }
                break;

            case 102://提交支付后返回
                ToastUtil.show("发布任务完成");
                // After a new task is released, the user returns to the main tabs, with the
                // activities above it cleared.
                MainTabActivity.startMainTabClearTop(mContext);
                break;
            case 103://最后一次支付
                // Reports success to the caller that used startForResult.
                setResult(RESULT_OK);
                finish();
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        // Missing extras fall back to a price of 0, the current payType and a task id of -1.
        payPrice=getIntent().getLongExtra("payPrice",0);
        payParams=getIntent().getBundleExtra("bundle");
        payType=getIntent().getIntExtra("pay_type",payType);
        taskId=getIntent().getLongExtra("task_id",-1);
        payMoneyTv.setText(""+ToastUtil.formatMoney(payPrice));
        loadBalance();
    }



    @Event(R.id.confirm)
    private void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                // For example, a price of 5000 fen with a 3000 fen balance opens the recharge
                // dialog; with an 8000 fen balance it checks the trade password.
                if (payPrice>purseBalance){//如果余额不足
                    showRechargeDialog();
                }else{
                    checkTradePassword();
                }

        }

    }
}
