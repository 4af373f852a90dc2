/*
 * Tops up the wallet balance through Alipay or WeChat. The user picks a channel and an amount in
 * yuan; confirm validates the amount, and setPayParams posts a recharge order in fen (code 100).
 * The returned PayData is handed to a new PayManager, which starts the payment for the chosen
 * channel. Success arrives either through the PayCallback method onPaySuccess or as a WxPayEvent
 * on EventBus; both finish the screen and post a RECHARGE CommonEvent.
 */
package com.elnovia.fly.module.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.PayData;
import com.elnovia.fly.model.event.WxPayEvent;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.util.CommonUtil;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.pay.PayManager;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值
 */
@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity implements PayManager.PayCallback {
    private static String TAG = "RechargeActivity";
    @ViewInject(R.id.money_et)
    EditText moneyEt;

    @ViewInject(R.id.wx_layout)
    RelativeLayout wxLayout;

    @ViewInject(R.id.ali_layout)
    RelativeLayout aliLayout;

    @ViewInject(R.id.wx_select_img)
    ImageView wxSelectImg;

    @ViewInject(R.id.ali_select_img)
    ImageView aliSelectImg;

    /**
     * 0 selects Alipay and 1 selects WeChat. Since ints start at 0, Alipay is chosen until the
     * WeChat row is tapped.
     */
    int selectedChannel;

    /**
     * Created anew for each order reply, with this activity as its callback.
     */
    PayManager payLauncher;

    //返回支付信息
    PayData payData;

    @Override
    public String getActivityTitle() {
        return "";
    }

    public static void start(Context context){
        Intent i=new Intent();
        i.setClass(context,RechargeActivity.class);
        context.startActivity(i);
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel bm= (BaseModel) msg.obj;
        switch (msg.what){
            case 100:
                payData= (PayData) bm.obj;

                // The bizOrderNo from the server identifies the order to PayManager, and
                // setPayData is called before either payment starts so the manager holds the order
                // data.
                payLauncher= new PayManager(this, 1, payData.getBizOrderNo());

                payLauncher.setPayData(payData);
                // Launches the payment that matches the channel selected on screen.
                if(selectedChannel==0) {
                    payLauncher.startAlipayPay();
                }else{
                    payLauncher.startWechatPay();
                }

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
        // Each row click updates selectedChannel and swaps the checkmark images, so only one
        // channel appears selected.
        aliLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedChannel=0;
                aliSelectImg.setImageResource(R.drawable.checkstand_select);
                wxSelectImg.setImageResource(R.drawable.checkstand_normal);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedChannel=1;
                aliSelectImg.setImageResource(R.drawable.checkstand_normal);
                wxSelectImg.setImageResource(R.drawable.checkstand_select);
            }
        });

    }


    @Event(R.id.confirm)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Rejects empty or non-numeric input before any parsing.
                if (TextUtils.isEmpty(moneyEt.getText().toString()) || !CommonUtil.isNumber(moneyEt.getText().toString())) {
                    ToastUtil.show("");
                } else if (Float.valueOf(moneyEt.getText().toString())>10000) {
                    showToast("单笔充值金额不能超过一万");
                } else {
                    // A selectedChannel of 1 sends wx_app; any other value sends the other channel
                    // value.
                    setPayParams(selectedChannel==1?"wx_app":"");
                }
                break;
        }

    }

    private void setPayParams(String payChannel) {
        showWaitingDialog();
        QFlyParams params=new QFlyParams("https://api.host.example/api/purse/recharge");
        params.addParameter("payChannel",payChannel);
        // Converts yuan to fen with BigDecimal, and intValue drops any fraction: "99.999" becomes
        // 9999.9 and then 9999. The 10000 yuan cap keeps the result, at most 1000000, within int
        // range.
        int totalFee=new BigDecimal(moneyEt.getText().toString().trim())
                .multiply(new BigDecimal(100)).intValue();
        params.addParameter("totalFee",totalFee);
        params.post(new QFlyCallback(this,100, PayData.class));
    }

    @Override
    public void onPaySuccess(int payType) {
        ToastUtil.show("支付宝充值成功");
        finish();
        EventBus.getDefault().post(new CommonEvent(CommonEvent.RECHARGE));
    }

    @Override
    public void onPayFailure(int payType) {

    }

    /**
     * EventBus delivers WxPayEvent to this method on the main thread. Only a successful result
     * finishes the screen and posts RECHARGE; other results are ignored.
     */
    public void onEventMainThread(WxPayEvent event) {
        if(event.isSucssce){
            ToastUtil.show("微信充值成功");
            Log.e(TAG, "微信充值成功");
            finish();
            EventBus.getDefault().post(new CommonEvent(CommonEvent.RECHARGE));
        }
    }
}
