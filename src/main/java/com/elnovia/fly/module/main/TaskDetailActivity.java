/*
 * Task detail screen that loads one task by id, fills its fields and cover image, runs a sign-up
 * countdown, and drives the enrollment flow. Each server call goes through QFlyParams with a
 * QFlyCallback carrying a request code, and handleResponse switches on that code. The calls form a
 * chain: enrolling without an earnest deposit leads to a trade-password check, then a password
 * dialog, then a deposit freeze whose outcome may send the user to recharge or to set a pay
 * password. The loaded TaskModel is kept for the photo viewer, and the countdown timer is kept so
 * onDestroy can cancel it.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.common.BrowseImageActivity;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.module.property.SetPayPasswordActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseCode;
import com.elnovia.fly.util.ImageUtil;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;
import com.elnovia.fly.widget.FakeFriendCircleAlbum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 任务详情
 */
@ContentView(R.layout.task_detail_activity)
public class TaskDetailActivity extends BaseActivity {
    @ViewInject(R.id.task_img)
    ImageView taskImg;

    @ViewInject(R.id.enrollment_tv)
    TextView enrollmentTv;
    @ViewInject(R.id.task_title)
    TextView taskTitleTv;
    @ViewInject(R.id.unit_price_tv)
    TextView unitPriceTv;
    @ViewInject(R.id.first_price_tv)
    TextView firstPriceTv;
    @ViewInject(R.id.total_price_tv)
    TextView totalPriceTv;
    @ViewInject(R.id.count_down_tv)
    TextView countDownTv;
    @ViewInject(R.id.task_id_tv)
    TextView taskIdTv;

    @ViewInject(R.id.task_status_tv)
    TextView taskStatusTv;
    @ViewInject(R.id.task_issuer_tv)
    TextView taskIssuerTv;
    @ViewInject(R.id.task_begin_date_tv)
    TextView taskBeginDateTv;
    @ViewInject(R.id.task_end_date_tv)
    TextView taskEndDateTv;
    @ViewInject(R.id.task_type_tv)
    TextView taskTypeTv;
    @ViewInject(R.id.task_acreage_tv)
    TextView taskAcreageTv;
    @ViewInject(R.id.task_area_tv)
    TextView taskAreaTv;
    @ViewInject(R.id.is_support_device_tv)
    TextView supportDeviceTv;
    @ViewInject(R.id.photo_album)
    FakeFriendCircleAlbum photoAlbum;
    @ViewInject(R.id.addition_info_tv)
    TextView additionInfoTv;
    @ViewInject(R.id.task_enroll_btn)
    TextView enrollBtn;
    @ViewInject(R.id.addition_info_ll)
    LinearLayout additionInfoLl;
    @ViewInject(R.id.count_down_ll)
    LinearLayout countDownLl;
    /**
     * Read from the TASK_ID extra in initData and sent with both the detail request and the enroll
     * request.
     */
    private long taskId;
    /**
     * Created only when the task still has sign-up time left; otherwise null, which onDestroy
     * checks for.
     */
    CountDownTimer countDownTimer;
    /**
     * Each code is passed into a QFlyCallback and returns as msg.what in handleResponse.
     */
    private final int taskDetailRequestCode = 1;
    private final int enrollRequestCode = 2;
    private final int freezeRequestCode = 3;
    private final int tradePwdRequestCode = 4;
    /**
     * Assigned only when the detail reply arrives; the photo listener reads its picture list from
     * it.
     */
    TaskModel task;

    /**
     * The task id goes in as a request parameter, and the reply is parsed into a TaskModel.
     */
    private void loadTaskDetail() {
        QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/detail");
        params.addParameter("", taskId);
        params.post(new QFlyCallback(this, taskDetailRequestCode, TaskModel.class));
        showWaitingDialog();
    }

    /**
     * Stores the id as a long extra; initData casts it back to Long, so a caller must always
     * supply TASK_ID.
     */
    public static void startTaskDetail(Context context, long taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("TASK_ID", taskId);
        context.startActivity(intent);
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        BaseModel result = (BaseModel) msg.obj;
        switch (msg.what) {
            case taskDetailRequestCode:
                task = (TaskModel) result.obj;
                // getPicUrls holds comma-separated addresses: for "a.jpg,b.jpg" the cover loads
                // a.jpg and the album receives both entries.
                String[] picUrls = task.getPicUrls().split(",");
                ImageUtil.loadImage(taskImg, picUrls[0]);
                taskTitleTv.setText(task.getTitle());
                unitPriceTv.setText(ToastUtil.formatPrice(task.getUnitPrice()) + "");
                firstPriceTv.setText(String.valueOf(ToastUtil.formatPrice(task.getFirstPayment())));
                totalPriceTv.setText(String.valueOf(ToastUtil.formatPrice(task.getTotalPrice())));
                enrollmentTv.setText(String.valueOf(task.getEnrollment()+""));
                // A countdown runs only while the task is AUDITING_PASS and has seconds left; for
                // 90 seconds the timer gets 90000 ms and ticks every second, and the row is hidden
                // when it finishes or when no countdown starts.
                if (task.getEnrollRestSec() > 0 && task.getStatus() == TaskStatus.AUDITING_PASS) {
                    countDownTimer = new CountDownTimer(task.getEnrollRestSec() * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            countDownTv.setText(formatRemainingTime(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            countDownLl.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();
                } else {
                    countDownLl.setVisibility(View.GONE);
                }
                taskIdTv.setText(String.format(Locale.CHINA, "", task.getId()));
                taskStatusTv.setText(String.format("", task.getStatusDesc()));
                taskIssuerTv.setText(String.format("", task.getFarmer()));
                // Each hyphen in the start and end times is replaced by a slash before display.
                taskBeginDateTv.setText(String.format("", task.getJobStartTime().replace("-", "/")));
                taskEndDateTv.setText(String.format("", task.getJobEndTime().replace("-", "/")));
                taskAcreageTv.setText(task.getArea()+"");
                taskAreaTv.setText(String.format("", task.getJobAddress()));
                supportDeviceTv.setText(String.format("是否提供飞机：%s", task.getUavModelDesc()));
                photoAlbum.setUrls(Arrays.asList(picUrls));
                taskTypeTv.setText(String.format("", task.getCropTypeName()));
                photoAlbum.setOnPhotoClickListener(photoClickListener);
                additionInfoTv.setText(task.getExtraInfoDesc());
                // The additional info row appears only when the description is non-empty.
                if (!TextUtils.isEmpty(task.getExtraInfoDesc())) {
                    additionInfoLl.setVisibility(View.VISIBLE);
                } else {
                    additionInfoLl.setVisibility(View.GONE);
                }
                // A pilot viewing an AUDITING_PASS task sees the button in its normal state. Every
                // other case greys the button; TO_ASSIGN, TRADE_SUCCESS and FINISHED also disable
                // it, and any other status hides it.
                if (task.getStatus()== TaskStatus.AUDITING_PASS&&QFlyApplication.getInstance().getRoleType() ==UserModel.PILOT ) {
                    enrollBtn.setVisibility(View.VISIBLE);
                }else {
                    enrollBtn.setVisibility(View.VISIBLE);
                    enrollBtn.setBackgroundColor(getResources().getColor(R.color.color_7a7a7a));
                    switch (task.getStatus()) {
                        case TaskStatus.TO_ASSIGN:
                            enrollBtn.setText("");
                            enrollBtn.setEnabled(false);
                            break;
                        case TaskStatus.TRADE_SUCCESS:
                            enrollBtn.setText("");
                            enrollBtn.setEnabled(false);
                            break;
                        case TaskStatus.FINISHED:
                            enrollBtn.setText("");
                            enrollBtn.setEnabled(false);
                            break;
                        default:
                            enrollBtn.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            case enrollRequestCode:
                // DID_NOT_PAY_EARNEST_CODE starts the deposit chain: confirming the dialog calls
                // checkTradePassword. Any other code counts as a finished enrollment, which closes
                // this screen and opens CommitSuccessActivity with 2.
                if (result.code == ResponseCode.DID_NOT_PAY_EARNEST_CODE) {
                    final ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.setTitle("");
                    dialog.setMessage("缴纳保证金（800元）后才能接任务");
                    dialog.setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            checkTradePassword();
                        }
                    });
                    dialog.setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    showToast("");
                    finish();
                    CommitSuccessActivity.start(mContext, 2);
                }
                break;
            case freezeRequestCode:
                // Reply to the deposit freeze. Insufficient funds opens recharge, a missing trade
                // password opens the password setup screen with 256, and any other code reports
                // the deposit as paid.
                if (result.code == ResponseCode.NOT_SUFFICIENT_FUNDS) {
                    showToast("余额不足，请充值");
                    RechargeActivity.start(this);
                } else if (result.code == ResponseCode.DID_NOT_SET_PASSWORD) {
                    showToast("");
                    SetPayPasswordActivity.start(this, 256);
                } else {
                    showToast("缴纳保证金成功");
                }
                break;
            case tradePwdRequestCode:
                // The reply is parsed as Boolean and unboxed. true leads to a password prompt
                // whose input is encrypted with ToastUtil before the freeze request; false sends
                // the user to set a pay password first.
                Boolean hasTradePassword = (Boolean) result.obj;
                if (hasTradePassword) {
                    InputDialogHelper.showPasswordDialog(mContext, new InputDialogHelper.PasswordCallback() {
                        @Override
                        public void onPasswordEntered(String password) {
                            showWaitingDialog();
                            QFlyParams params = new QFlyParams("https://api.service.example/api/deposit/freeze");
                            params.addParameter("tradePassword", ToastUtil.encryptPassword(password));
                            params.post(new QFlyCallback(TaskDetailActivity.this, freezeRequestCode));
                        }
                    });
                } else {
                    showToast("");
                    SetPayPasswordActivity.start(this, 256);
                }
                break;
        }
    }

    /**
     * Asks the server whether a trade password exists; the Boolean reply is handled under
     * tradePwdRequestCode.
     */
    private void checkTradePassword() {
        QFlyParams params = new QFlyParams("https://api.service.example/api/user/hasTradePwd");
        params.post(new QFlyCallback(this, tradePwdRequestCode, Boolean.class));
    }

    /**
     * Sends only the task id; the reply code decides between the success path and the
     * earnest-deposit chain.
     */
    @Event(R.id.task_enroll_btn)
    private void enrollBtnClick(View view) {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/enroll/enrollJson");
        params.addParameter("taskId", taskId);
        params.post(new QFlyCallback(this, enrollRequestCode));
    }

    /**
     * Ignores the clicked url and view and opens the browser with the task's full picture list,
     * split again from task.getPicUrls.
     */
    private FakeFriendCircleAlbum.OnPhotoClickListener photoClickListener = new FakeFriendCircleAlbum.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(String url, ImageView imageView) {
            String[] picUrls = task.getPicUrls().split(",");
            ArrayList<String> photourls = new ArrayList<String>();
            photourls.addAll(Arrays.asList(picUrls));
            BrowseImageActivity.launch(mContext, photourls);
        }
    };


    @Override
    public void initData() {
        // The Long is unboxed into the primitive field before the detail request goes out.
        taskId = (Long) getIntent().getSerializableExtra("TASK_ID");
        loadTaskDetail();
    }

    /**
     * Splits milliseconds by division and remainder into days, hours, minutes and seconds,
     * appended in that order; 90061000 ms gives 1, 1, 1 and 1.
     */
    public String formatRemainingTime(long remainingTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(remainingTime / (24 * 60 * 60 * 1000)).append("");//天
        sb.append(remainingTime % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)).append("");//时
        sb.append(remainingTime % (60 * 60 * 1000) / (60 * 1000)).append("");//分
        sb.append(remainingTime % (60 * 1000) / 1000).append("");//秒
        return sb.toString();
    }

    /**
     * Stopping the timer keeps onTick and onFinish from touching views after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Adds nothing to the superclass's error handling.
     */
    @Override
    public boolean handleResponseError(Message msg) {
        return super.handleResponseError(msg);
    }
}
