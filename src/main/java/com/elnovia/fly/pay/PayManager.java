/*
 * Starts WeChat or Alipay payment for a BaseActivity and reports the Alipay outcome back to it.
 * For WeChat, the PayData fields are copied into an SDK request. For Alipay, the order string is
 * PayData's signString or one built and signed from the static orderParams. The Alipay call runs
 * on a new thread, and its result returns through handler, which calls the activity's PayCallback
 * with the constructor's requestCode. setPayData has to come before startAlipayPay.
 */
package com.elnovia.fly.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.PayData;
import com.elnovia.fly.util.CrashReporter;
import com.elnovia.fly.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PayManager {
    /**
     * Implemented by the activity passed to the constructor; handler casts the activity to this
     * type, so an activity that does not implement it throws ClassCastException when a payment
     * result arrives.
     */
    public interface PayCallback {
        void onPaySuccess(int code);
        void onPayFailure(int code);
    }

    private BaseActivity activity;
    private int requestCode;
    private String tradeNo;
    private PayData payData;
    /**
     * Static, so its contents are shared by every PayManager instance.
     */
    private static HashMap<String, String> orderParams = new HashMap<>();


    public PayManager(BaseActivity activity, int requestCode, String tradeNo) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.tradeNo = tradeNo;
    }

    /**
     * @title: 生产成交订单
     */
    private String buildSignedOrder() throws UnsupportedEncodingException {
        // The signature is computed over the body before sign and sign_type are appended, so those
        // two fields are not part of what is signed.
        String content = buildOrderBody();

        String sign = OrderSigner.sign(content, "");
        // The single-argument URLEncoder.encode uses the platform default charset; the encoded
        // signature is then quoted like the other values.
        sign = URLEncoder.encode(sign);

        content += ("&sign=\"" + sign + "\"&" + signTypeParam());

        Log.i("AlipayWrap", content);
        return content;
    }

    /**
     * Builds key="value" pairs joined by &, taking out_trade_no, subject, body and total_fee from
     * orderParams and URL-encoding the two callback URLs.
     */
    private String buildOrderBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append("").append("\"&out_trade_no=\"")
                .append(orderParams.get("out_trade_no")).append("\"&subject=\"").append(orderParams.get("subject"))
                .append("\"&body=\"").append(orderParams.get("body")).append("\"&total_fee=\"")
                .append(orderParams.get("total_fee")).append("\"&notify_url=\"")
                .append(URLEncoder.encode("http://notify.example/index.jsp")).append(
                "\"&service=\"mobile.securitypay.aliPay\"&_input_charset=\"UTF-8\"&return_url=\"")
                .append(URLEncoder.encode("http://m.alipay.com")).append(
                "\"&payment_type=\"1\"&seller_id=\"" + "" + "\"&it_b_pay=\"1m\"");
        return sb.toString();
    }

    private String signTypeParam() {
        StringBuilder sb = new StringBuilder();
        sb.append("sign_type=\"RSA\"");
        return sb.toString();
    }

    public void startWechatPay() {
        com.tencent.b.b.h.a api = com.tencent.b.b.h.d.a(activity, "YOUR_WECHAT_APP_ID");
        api.a("YOUR_WECHAT_APP_ID");
        // When this check fails, the method returns after the toast, before any request is built.
        if (!api.a()) {
            ToastUtil.show("您还未安装微信");
            return;
        }
        if (api != null) {
            // A null payData shows an error toast and sends nothing.
            if (payData != null) {
                com.tencent.b.b.g.a req = new com.tencent.b.b.g.a();
                req.c = payData.getAppid();
                req.d = payData.getPartnerid();
                req.e = payData.getPrepayid();
                req.f = payData.getNoncestr();
                req.g = payData.getTimestamp();
                req.h = payData.getPackageValue();
                req.i = payData.getSign();
                req.j = "app data";
                ToastUtil.show("正常调起支付");
                api.a(req);
            } else {
                ToastUtil.show("返回错误");
            }
        } else {
            CrashReporter.getInstance().report("PAY_GET", "服务器请求错误");
            ToastUtil.show("服务器请求错误");
        }
    }

    public void setPayData(PayData payData){
        this.payData = payData;
    }

    /**
     * @title: 发起添加支付
     */
    @SuppressWarnings("deprecation")
    public void startAlipayPay() {

        String orderInfo = "";

        try {
            // TextUtils.isEmpty treats null and empty alike, so either one falls back to building
            // and signing an order locally.
            if(TextUtils.isEmpty(payData.getSignString())){
                orderInfo = buildSignedOrder();
            }else{
                orderInfo = payData.getSignString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("AlipayWrap", orderInfo);
        final String finalOrderInfo = orderInfo;
        Thread payThread = new Thread() {
            public void run() {
                com.alipay.sdk.app.b alipay = new com.alipay.sdk.app.b(
                        activity);
                String result = alipay.a(finalOrderInfo, true);
                Log.i("AlipayWrap", "result = " + result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        payThread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PayManager, so
     * PayManager must be created on a thread that has a Looper, normally the main thread, and the
     * callbacks then run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            PayResult payResult = new PayResult((String) msg.obj);
            Log.e("payresult====", (String) msg.obj);
            payResult.getResult();
            switch (msg.what) {
                case 1:
                    // Success only needs 9000 to appear somewhere in resultStatus. 8000 must match
                    // exactly and only shows a pending toast, with no callback. Any other status,
                    // for example "0", counts as failure.
                    if (payResult.resultStatus.contains("9000")) {
                        ((PayCallback) activity).onPaySuccess(requestCode);
                    } else if (TextUtils.equals(payResult.resultStatus, "8000")) {
                        /**
                         * 支付结果确认中
                         */
                        ToastUtil.show("支付结果确认中");
                    } else {
                        ToastUtil.show("支付失败");
                        ((PayCallback) activity).onPayFailure(requestCode);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
