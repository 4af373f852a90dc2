/*
 * Lets a farmer pick a first-payment percentage for a task passed in through start, shows the
 * resulting amount, then either opens the payment screen or releases the task to the server. The
 * TaskModel read in initData is the shared state: the percentage callback writes firstPayment and
 * percentage into it, and buildTaskBundle copies its fields into request parameters. Releasing
 * with a positive first payment takes three steps in order: checkTradePassword, a checkPwdCode
 * reply that opens the password dialog, then releaseTask. A zero first payment skips the password
 * and posts the release directly. Both request kinds come back through handleResponse, keyed by
 * the two request codes.
 */
package com.elnovia.fly.module.farmer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.pay.AccountBalanceModel;
import com.elnovia.fly.module.pay.PayActivity;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.module.property.SetPayPasswordActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseCode;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.ToastUtil;
import com.wx.wheelview.widget.a;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_first_pay)
public class FirstPayActivity extends BaseActivity {
    @ViewInject(R.id.tv_total_price)
    TextView totalPriceText;
    @ViewInject(R.id.tv_first_pay_percentage)
    TextView firstPayPercentageText;
    @ViewInject(R.id.tv_first_price)
    TextView firstPriceText;
    /**
     * Set only in initData. Every click handler dereferences it, so they rely on initData having
     * run first.
     */
    private TaskModel task = null;
    /**
     * Index of the last chosen entry. buildPercentageList puts the string i at index i, so this
     * equals the percentage itself, and 0 matches the "0%" that initData shows.
     */
    private int selectedPercentage = 0;
    /**
     * Request codes passed to QFlyCallback. handleResponse switches on msg.what against them,
     * which needs both to stay compile-time constants.
     */
    private final int releaseTaskCode = 1;
    private final int checkPwdCode = 2;

    /**
     * Asks the server whether a trade password exists; the Boolean answer arrives in
     * handleResponse under checkPwdCode.
     */
    private void checkTradePassword() {
        QFlyParams params = new QFlyParams("https://api.service.example/api/user/hasTradePwd");
        params.post(new QFlyCallback(this, checkPwdCode, Boolean.class));
    }

    /**
     * The task travels as a Serializable extra under "detail", the key initData reads back.
     */
    public static void start(Context context, TaskModel taskModel) {
        Intent intent = new Intent(context, FirstPayActivity.class);
        intent.putExtra("detail", taskModel);
        context.startActivity(intent);
    }

    /**
     * Sends every task field plus the hashed trade password. It is called only from the password
     * dialog callback, after the server has reported that a password is set.
     */
    private void releaseTask(String pass) {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/release");
        Bundle bundle = buildTaskBundle();
        Set<String> keySet = bundle.keySet();
        // Bundle values are turned into strings here, so the long id becomes its decimal text,
        // while a null field stays null.
        for(String key : keySet) {
            Object value = bundle.get(key);
            params.addParameter(key, value == null ? null : value.toString());
        }
        // the trade password is sent as an MD5 hash of the password with the salt in braces
        params.addParameter("tradePassword",
                MD5.md5(pass + "{" + QFlyApplication.getInstance().getFlySalt() + "}"));
        params.post(new QFlyCallback(this, releaseTaskCode, AccountBalanceModel.class));
    }

    private Bundle buildTaskBundle() {
        Bundle bundle = new Bundle();
        // An id is sent only when positive, so a task without a saved id goes out with no id
        // parameter at all.
        if (task.getId() > 0) {
            bundle.putLong("id", task.getId());
        }
        bundle.putString("enrollEndTime", task.getEnrollEndTime());
        bundle.putString("jobStartTime", task.getJobStartTime());
        bundle.putString("jobEndTime", task.getJobEndTime());
        bundle.putString("jobAddress", task.getJobAddress());
        bundle.putString("cropType", "" + task.getCropType());
        bundle.putString("area", task.getArea() + "");
        bundle.putString("unitPrice", task.getUnitPrice() + "");
        bundle.putString("percentage", task.getPercentage() + "");
        bundle.putString("totalPrice", task.getTotalPrice() + "");
        bundle.putString("cropName", task.getCropName());
        bundle.putString("firstPayment", task.getFirstPayment() + "");
        bundle.putString("uavModel", task.getUavModel());
        bundle.putString("picUrls", task.getPicUrls());
        bundle.putString("extraIds", task.getExtraInfoIds());

        return bundle;
    }

    /**
     * Builds "0" through "100", 101 entries, so a list index and the percentage it shows are the
     * same number.
     */
    private ArrayList<String> buildPercentageList() {
        ArrayList<String> percentageList = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            percentageList.add(i + "");
        }
        return percentageList;
    }

    @Override
    public String getActivityTitle() {
        return "选择首付比例";
    }

    @Event(value = {R.id.rl_first_pay_percentage, R.id.btn_pay_first, R.id.issue_task_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_first_pay_percentage:
                final a percentagePicker = new a(this);
                percentagePicker.a("选择首付比例")
                        .a(buildPercentageList())
                        .b("确定")
                        .a(Color.parseColor("#14dab9"))
                        .b(5)
                        .c(selectedPercentage)
                        .a();
                percentagePicker.a(new a.a_2() {
                    @Override
                    public void a(int index, String percentText) {
                        // Keeps the chosen index; it is the value handed to the call chain above
                        // the next time this row is tapped.
                        selectedPercentage = index;
                        firstPayPercentageText.setText(String.format("%s%%", percentText));
                        // Worked example: a total of 12345 and "30" give 12345 × 30 / 100 =
                        // 3703.50 at scale 2, and longValue drops the fraction, so firstPayment
                        // becomes 3703.
                        BigDecimal percentage =  new BigDecimal(percentText);
                        BigDecimal price = new BigDecimal(task.getTotalPrice())
                                .multiply(percentage)
                                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                        // The truncated amount and the percentage are written into task, so the
                        // pay button and both release paths send these values.
                        task.setFirstPayment(price.longValue());
                        task.setPercentage(Integer.valueOf(percentText));
                        firstPriceText.setText(String.format("¥%s", ToastUtil.formatPrice(price.longValue())));
                    }
                });
                break;
            case R.id.btn_pay_first:
                // Hands over the first payment and the full task fields. They are built at click
                // time, so the latest percentage is included.
                PayActivity.start(this, task.getFirstPayment(), buildTaskBundle());
                break;
            case R.id.issue_task_btn:
                // Only a positive first payment needs the trade password. With 0 the release is
                // posted straight away, without a tradePassword parameter.
                if (task.getFirstPayment() > 0) {
                    checkTradePassword();
                } else {
                    showWaitingDialog();
                    Bundle bundle = buildTaskBundle();
                    QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/release");
                    Set<String> keySet = bundle.keySet();
                    for (String key : keySet) {
                        Object value = bundle.get(key);
                        params.addParameter(key, value == null ? null : value.toString());
                    }
                    params.post(new QFlyCallback(this, releaseTaskCode, AccountBalanceModel.class));
                }
                break;
        }
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        BaseModel model = (BaseModel) msg.obj;
        switch (msg.what) {
            case releaseTaskCode:
                // A short balance is signalled through the response code. In that case the user is
                // sent to recharge instead of the success screen.
                if (model.code == ResponseCode.NOT_SUFFICIENT_FUNDS) {
                    showToast("余额不足，请充值");
                    RechargeActivity.start(this);
                } else {
                    ToastUtil.show("发布任务完成");
                    CommitSuccessActivity.start(mContext, 3);
                }
                break;
            case checkPwdCode:
                // model.obj holds the Boolean parsed for the hasTradePwd request; unboxing it
                // throws if it is null.
                if ((boolean) model.obj) {
                    // 已经设置过支付密码,进入支付输入密码界面
                    InputDialogHelper.showPasswordDialog(mContext, new InputDialogHelper.PasswordCallback() {
                        @Override
                        public void onPasswordEntered(String password) {
                            releaseTask(password);
                        }
                    });
                } else {
                    // 没设置过进入支付密码设置界面
                    showToast("请设置支付密码");
                    SetPayPasswordActivity.start(this, 256);
                }
                break;
        }
    }

    @Override
    public void initData() {
        // Must run before any click, since every handler reads task. The initial texts show 0% and
        // a zero first payment until a percentage is picked.
        task = (TaskModel) getIntent().getSerializableExtra("detail");
        firstPayPercentageText.setText("0%");
        totalPriceText.setText(String.format("¥%s", ToastUtil.formatPrice(task.getTotalPrice())));
        firstPriceText.setText(String.format("¥%s", ToastUtil.formatPrice(0L)));
    }

    /**
     * Finishes this screen when a CLEAR_TOP event arrives; every other event kind is ignored.
     */
    public void onEventMainThread(CommonEvent event) {
        if (event.what == CommonEvent.CLEAR_TOP) {
            finish();
        }
    }
}
