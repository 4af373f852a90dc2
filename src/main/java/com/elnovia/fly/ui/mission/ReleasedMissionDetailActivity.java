/*
 * Shows one task's details and offers the actions allowed for its status and the viewer's role.
 * initData reads the order id from the intent and posts a detail request tagged loadWhat.
 * handleResponse passes that result to showTaskDetail, which fills the views and then calls
 * updateActionButtons. Each action button posts a state-change request tagged with its own what
 * code, and a reply other than insufficient funds triggers initData again so the screen reflects
 * the server's state. Pilot assignment and end payment run in other activities and reload through
 * onActivityResult; task, orderId and userRole are set by loading and read by every handler.
 */
package com.elnovia.fly.ui.mission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.common.BrowseImageActivity;
import com.elnovia.fly.module.farmer.ReleaseTaskActivity;
import com.elnovia.fly.module.pay.PayActivity;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.PilotListActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseCode;
import com.elnovia.fly.widget.FakeFriendCircleAlbum;
import com.elnovia.fly.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 我的任务详情页面
 */
@ContentView(R.layout.activity_released_mission_detail)
public class ReleasedMissionDetailActivity extends BaseActivity implements TaskStatus{

    @ViewInject(R.id.status_ll)
    View statusLayout;

    @ViewInject(R.id.device_type_ll)
    View deviceTypeLayout;

    @ViewInject(R.id.confirm_receipt_first_payment_btn)
    TextView confirmFirstPaymentButton;//未确认首付款

    @ViewInject(R.id.confirm_receipt_end_payment_btn)
    TextView confirmEndPaymentButton;//未确认尾款


    /**
     * Set on each successful load in showTaskDetail. Button handlers and the photo listener read
     * it, so they assume a load has completed.
     */
    private TaskModel task;

    //订单id
    private long orderId;

    //标识当前用户的角色，农户和飞手
    private int userRole;
    //请求url
    String requestUrl;

    //预处理的request code
    int pendingRequestCode;


    /** 任务状态 */
    @ViewInject(R.id.status_text)
    TextView statusText;

    @ViewInject(R.id.reject_reason_tv)
    TextView rejectReasonText;//驳回理由
    /** 任务ID */
    @ViewInject(R.id.task_id)
    TextView taskIdText;

    @ViewInject(R.id.commit_date_tv)
    TextView commitDateText;//提交时间
    @ViewInject(R.id.begin_date_tv)
    TextView beginDateText;//作业开始时间
    @ViewInject(R.id.end_date_tv)
    TextView endDateText;//作业结束时间
    @ViewInject(R.id.enroll_stop_date_tv)
    TextView enrollStopDateText;//接单截至时间
    @ViewInject(R.id.plant_type_tv)
    TextView plantTypeText;//作物类型描述
    @ViewInject(R.id.district_tv)
    TextView districtText;//作业地描述
    @ViewInject(R.id.support_device_tv)
    TextView  supportDeviceText;//可接单设备
    //设备要求
    @ViewInject(R.id.device_type_tv)
    TextView  deviceTypeText;
    @ViewInject(R.id.photo_album)
    FakeFriendCircleAlbum photoAlbum;

    @ViewInject(R.id.attach_tv)
    TextView attachText;
    @ViewInject(R.id.attach_ll)
    LinearLayout attachLayout;

    @ViewInject(R.id.job_area_tv)
    TextView	jobAreaText;//作业面积
    @ViewInject(R.id.unit_price_tv)
    TextView	unitPriceText;//作业单价
    @ViewInject(R.id.total_price_tv)
    TextView	totalPriceText;//总价

    @ViewInject(R.id.cancel_btn)
    TextView cancelButton;//取消任务
    @ViewInject(R.id.btn_pay_first_payment)
    TextView payFirstButton;//支付首付款，农户
    @ViewInject(R.id.edit_btn)
    TextView editButton;//编辑任务
    @ViewInject(R.id.begin_work_btn)
    TextView beginWorkButton;//开始作业
    @ViewInject(R.id.assign_pilot_btn)
    TextView assignPilotButton;//指定飞手
    @ViewInject(R.id.pay_end_btn)
    TextView payEndButton;//支付尾款，农户按钮

    @ViewInject(R.id.receipt_layout)
    View receiptLayout;

    /**
     * Tags passed to QFlyCallback and matched against msg.what in handleResponse. loadWhat alone
     * displays data; every other tag is a state change followed by a reload.
     */
    private final int loadWhat = 1;
    private final int cancelWhat = 2;
    private final int firstPaymentWhat = 3;
    private final int confirmFirstPaymentWhat = 4;
    private final int endPaymentWhat = 5;
    private final int confirmEndPaymentWhat = 6;
    private final int startWorkWhat = 7;

    /**
     * Request codes for startForResult calls, checked in onActivityResult. They share values with
     * loadWhat and cancelWhat but arrive by a different route, so they do not collide.
     */
    private final int assignPilotRequest = 1;
    private final int payEndRequest = 2;

    /**
     * Starts from all buttons hidden so a reload never leaves buttons from an earlier status
     * visible, then shows only those that fit the status, the role and the payment flags.
     */
    private void updateActionButtons(){
        hideActionButtons();
        switch (task.getStatus()) {
            case AUDITING:
            case AUDITING_PASS:
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {
                    cancelButton.setVisibility(View.VISIBLE);
                    receiptLayout.setVisibility(View.VISIBLE);
                }
                break;
            case REJECTED:
                receiptLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case ASSIGNED:
                receiptLayout.setVisibility(View.VISIBLE);
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {
                    beginWorkButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (task.getSelectedMe() == 1) {//选中可见
                    cancelButton.setVisibility(View.VISIBLE);
                }

                break;
            case WORKING:
                receiptLayout.setVisibility(View.VISIBLE);
                // Pilot branch, which needs this pilot to be the selected one and a first payment
                // under way. Example: isPayFirst 1 with isConfimeReceivables 0 shows the
                // first-payment confirm button; isPayFirst 2 with 1 shows the end-payment confirm;
                // a confirm flag of 2 hides the receipt bar.
                if (userRole == UserModel.PILOT && task.getIsPayFirst() != 0 && task.getSelectedMe() == 1) {
                    switch (task.getIsConfimeReceivables()) {
                        case 0:
                            if (task.getIsPayFirst() == 1) {
                                confirmFirstPaymentButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            if (task.getIsPayFirst() == 2) {
                                confirmEndPaymentButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            receiptLayout.setVisibility(View.GONE);
                            break;
                    }
                    // This break leaves the outer switch, so a pilot who matched the branch never
                    // reaches the farmer check.
                    break;
                }


                // Farmer branch, entered when no first payment exists yet or once the pilot has
                // confirmed something. Example: isPayFirst 0 shows pay-first; isPayFirst 1 with
                // confirm 1 shows pay-end; isPayFirst 1 with confirm 0 skips this branch and falls
                // through to hiding the bar.
                if (userRole == UserModel.FARMER && (task.getIsPayFirst() == 0 || task.getIsConfimeReceivables() != 0)) {
                    switch (task.getIsPayFirst()) {
                        case 0:
                            payFirstButton.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            payEndButton.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            receiptLayout.setVisibility(View.GONE);
                            break;
                    }
                    break;
                }
                // Reached by every other role and flag combination, for example a farmer waiting
                // for the pilot to confirm the first payment.
                receiptLayout.setVisibility(View.GONE);
                break;
            case TO_ASSIGN:
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {
                    receiptLayout.setVisibility(View.VISIBLE);
                    assignPilotButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

                break;
        }
    }


    /**
     * The id is read back under the same key in initData, where a missing extra yields -1 and
     * closes the screen.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent(context, ReleasedMissionDetailActivity.class);
        intent.putExtra("order_id_key", orderId);
        context.startActivity(intent);
    }

    private void showTaskDetail(BaseModel baseModel) {
        // When obj is null nothing on screen changes, the buttons included.
        task = (TaskModel) baseModel.obj;
        if (task != null) {
            int bgId; //背景色ID

            // Rejected tasks also reveal the reject reason. Finished tasks and both kinds of
            // cancelled task share one grey background, and every other status gets the default
            // colour.
            switch (task.getStatus()) {
                case REJECTED:
                    bgId = R.color.color_fe7171;
                    rejectReasonText.setVisibility(View.VISIBLE);
                    break;
                case AUDITING:
                    bgId = R.color.color_f27935;
                    break;
                case FINISHED:
                case FARMER_CANCELED:
                case PILOT_CANCELED:
                    bgId = R.color.color_a6adb3;
                    break;
                default:
                    bgId = R.color.color_8bd1cd;
                    break;
            }
            statusLayout.setBackgroundResource(bgId);
            statusText.setText(task.getStatusDesc());

            // In WORKING status the status text is replaced according to the role and the two
            // payment flags, using the same combinations as updateActionButtons.
            if (task.getStatus() == WORKING) {
                if (UserModel.PILOT == userRole) {
                    switch (task.getIsConfimeReceivables()) {
                        case 0:
                            if (task.getIsPayFirst() == 0) {
                                statusText.setText("");
                            }

                            if (task.getIsPayFirst() == 1) {
                                statusText.setText("");
                            }
                            break;
                        case 1:
                            if (task.getIsPayFirst() == 1) {
                                statusText.setText("");
                            }

                            if (task.getIsPayFirst() == 2) {
                                statusText.setText("");
                            }
                            break;
                    }
                } else if (UserModel.FARMER == userRole) {
                    switch (task.getIsPayFirst()) {
                        case 0:
                            statusText.setText("");
                            break;
                        case 1:
                            if (task.getIsConfimeReceivables() == 0) {
                                statusText.setText("");
                            }
                            if (task.getIsConfimeReceivables() == 1) {
                                statusText.setText("");
                            }
                            break;
                        case 2:
                            if (task.getIsConfimeReceivables() == 1) {
                                statusText.setText("");
                            }
                            break;
                    }
                }

            }
            //驳回理由
            rejectReasonText.setText(task.getRejectionReason());

            //任务ID
            taskIdText.setText(String.valueOf("" + task.getId()));

            //下单时间
            commitDateText.setText(String.format("", task.getCreateTime().replace("-", "/")));
            //作业时间
            beginDateText.setText(task.getJobStartTime().replace("-", "/"));
            // Dashes in the start and end times become slashes, so a-b-c becomes a/b/c; the enrol
            // deadline below is shown unchanged.
            endDateText.setText(task.getJobEndTime().replace("-", "/"));
            //接单截至
            enrollStopDateText.setText(task.getEnrollEndTime());

            //作物描述
            plantTypeText.setText(task.getCropTypeName());

            //作业地描述
            districtText.setText(task.getJobAddress());
            //可接单设备

            supportDeviceText.setText(TextUtils.isEmpty(task.getUavModelNames()) ? "":(""));

            //设备要求
            if (TextUtils.isEmpty(task.getUavModelNames())) {
                // With no model names the whole requirement row is hidden rather than shown empty.
                deviceTypeLayout.setVisibility(View.GONE);
            } else {
                deviceTypeLayout.setVisibility(View.VISIBLE);
                deviceTypeText.setText(task.getUavModelNames());
            }

            //图片描述
            photoAlbum.setUrls(Arrays.asList(task.getPicUrls().split(",")));
            //图片点击事件
            photoAlbum.setOnPhotoClickListener(photoClickListener);

            //补充说明
            if (TextUtils.isEmpty(task.getExtraInfoDesc())) {
                // The same rule applies to the extra description: empty or null hides its row.
                attachLayout.setVisibility(View.GONE);
            } else {
                attachLayout.setVisibility(View.VISIBLE);
                attachText.setText(task.getExtraInfoDesc());
            }


            //作业面积
            jobAreaText.setText(String.valueOf(task.getArea() + ""));
            //作业单价
            unitPriceText.setText(String.valueOf("" + ToastUtil.formatPrice(task.getUnitPrice())));
            //作业总价
            totalPriceText.setText(String.valueOf("" + ToastUtil.formatPrice(task.getTotalPrice())));

            // Called last so the buttons match the task just loaded.
            updateActionButtons();
        }

    }



    /**
     * 图片点击事件
     */
    private FakeFriendCircleAlbum.OnPhotoClickListener photoClickListener = new FakeFriendCircleAlbum.OnPhotoClickListener() {

        @Override
        public void onPhotoClick(String urls, ImageView view) {
            // The clicked url and view are not used. The whole list is rebuilt from picUrls, so a
            // value of a,b opens the browser with two entries.
            String[] array = task.getPicUrls().split(",");
            ArrayList<String> list = new ArrayList<>();
            // Arrays.asList returns a fixed-size view over the array; copying it gives a growable
            // ArrayList.
            list.addAll(Arrays.asList(array));
            BrowseImageActivity.launch(mContext, list);
        }

    };


    /** 输入密码后提交请求 */
    private void submitWithPassword(String password) {
        // Relies on requestUrl and pendingRequestCode having been set before the password dialog
        // opened; the code decides which handleResponse case runs.
        showWaitingDialog();
        QFlyParams params = new QFlyParams(requestUrl);
        params.addParameter("taskId", orderId);
        // The password is sent only as an MD5 of password plus braced salt: for password p and
        // salt s the hashed input is p{s}.
        params.addParameter("", MD5.md5(password + "{" + QFlyApplication.getInstance().getFlySalt() + "}"));
        params.post(new QFlyCallback(this, pendingRequestCode));
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog(String title, String msg, final int requestCode, final String api) {
        // Each call builds a new dialog. The positive action posts only taskId to api under
        // requestCode, and the negative action just closes the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // orderId is read when the button is clicked, not when the dialog was built.
                QFlyParams params = new QFlyParams(api);
                params.addParameter("taskId", orderId);
                params.post(new QFlyCallback(ReleasedMissionDetailActivity.this, requestCode));
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Covers every action view so updateActionButtons can start from a blank state.
     */
    private void hideActionButtons() {
        receiptLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        payFirstButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        beginWorkButton.setVisibility(View.GONE);
        assignPilotButton.setVisibility(View.GONE);
        payEndButton.setVisibility(View.GONE);
        confirmFirstPaymentButton.setVisibility(View.GONE);
        confirmEndPaymentButton.setVisibility(View.GONE);
    }

    @Event({R.id.cancel_btn, R.id.btn_pay_first_payment, R.id.edit_btn, R.id.begin_work_btn, R.id.assign_pilot_btn,
            R.id.pay_end_btn, R.id.confirm_receipt_first_payment_btn, R.id.confirm_receipt_end_payment_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Pilots cancel through their own endpoint after a warning that includes the
                // farmer's mobile number; farmers get the generic confirm dialog.
                if (userRole == UserModel.PILOT) {
                    final ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.setTitle("");
                    dialog.setMessage("请及时联系农户" + task.getCreateUserMobile() + "，农户点击'取消'任务，不扣违约金，飞手取消任务将扣除所有保证金。");
                    dialog.setPositiveButton("", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/pilotCancelJson");
                            params.addParameter("taskId", orderId);
                            params.post(new QFlyCallback(ReleasedMissionDetailActivity.this, cancelWhat));
                        }
                    });
                    dialog.setNegativeButton("", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 联系农户，直接拨打电话; without CALL_PHONE it is asked for first
                            if (!requestIfDenied(Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + task.getCreateUserMobile()));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else {
                    showConfirmDialog("", "是否确取消当前任务作业", cancelWhat,
                            "https://api.service.example/api/route/task/manage/task/farmerCancelJson");
                }
                break;
            case R.id.btn_pay_first_payment:
                // Stored in fields because the password callback runs later and submitWithPassword
                // reads them at that point.
                requestUrl = "https://api.service.example/api/route/task/manage/task/farmerFirstPaymentJson";
                pendingRequestCode = firstPaymentWhat;
                InputDialogHelper.showPasswordDialog(mContext, new InputDialogHelper.PasswordCallback() {

                    @Override
                    public void onPasswordEntered(String password) {
                        submitWithPassword(password);
                    }
                });
                break;
            case R.id.edit_btn:// 编辑，跳转到编辑界面
                // The editor receives the loaded task itself, so this needs a completed load.
                ReleaseTaskActivity.start(this, task, true);
                break;
            case R.id.begin_work_btn:// 开始作业
                showConfirmDialog("", "是否确定现在开始作业", startWorkWhat,
                        "https://api.service.example/api/route/task/manage/task/startConstructionJson");
                break;
            case R.id.assign_pilot_btn:// 指定飞手，跳转到飞手列表界面
                // Success comes back through onActivityResult with assignPilotRequest, which
                // reloads the task.
                PilotListActivity.startForResult(this, task.getId(), task.getStatus(), assignPilotRequest);
                break;
            case R.id.pay_end_btn:// 支付尾款
                // The amount owed is the total minus the first payment, for example 1000 - 300 =
                // 700.
                PayActivity.startForResult(this, task.getTotalPrice() - task.getFirstPaymentAmount(), 2, task.getId(), payEndRequest);
                break;
            case R.id.confirm_receipt_first_payment_btn://确认收首款
                showConfirmDialog("", "请到资金账户查看，务必收到首付款后，在点击确认", confirmFirstPaymentWhat,
                        "https://api.service.example/api/route/task/manage/task/confirmFirstPaymentJson");
                break;
            case R.id.confirm_receipt_end_payment_btn://确认已收尾款
                showConfirmDialog("", "请到资金账户查看，务必收到尾款后，在点击确认", confirmEndPaymentWhat,
                        "https://api.service.example/api/route/task/manage/task/confirmLastPaymentJson");
                break;

        }
    }

    @Override
    public String getActivityTitle() {
        return "我的任务详情";
    }

    @Override
    public void handleResponse(Message msg) {
        // Dismisses the waiting dialog for every tagged response, whether a load or a change.
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        // Hidden first. For a load, showTaskDetail shows it again through updateActionButtons when
        // the status calls for it; for a change, the reload does this.
        receiptLayout.setVisibility(View.GONE);
        if (msg.what == loadWhat) {// 加载数据
            showTaskDetail(baseModel);
        } else {// 改变状态
            switch (msg.what) {
                case cancelWhat:// 任务取消
                    showToast("取消任务成功");
                    break;
                case firstPaymentWhat:
                    // With insufficient funds the success toast is skipped, and the block below
                    // handles that case.
                    if (baseModel.code != ResponseCode.NOT_SUFFICIENT_FUNDS) {
                        showToast("支付首付款成功");
                    }
                    break;
                case confirmFirstPaymentWhat:
                case confirmEndPaymentWhat:
                    showToast("");
                    break;
                case endPaymentWhat:
                    showToast("支付尾款成功");
                    break;
                case startWorkWhat:
                    showToast("任务已经开始");
                    break;
            }

            // Insufficient funds sends the user to recharge without reloading; any other reply
            // reloads the task so the new status and buttons appear.
            if (baseModel.code == ResponseCode.NOT_SUFFICIENT_FUNDS) {
                showToast("余额不足，请充值");
                RechargeActivity.start(this);
            } else {
                initData();
            }
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        // Hides the waiting dialog so it does not stay on screen after a failed request.
        hideWaitingDialog();
        return true;
    }

    @Override
    public void initData() {
        // The role and order id are read again on each call, since initData also serves as the
        // reload after every change.
        userRole = QFlyApplication.getInstance().getRoleType();
        orderId = getIntent().getLongExtra("order_id_key", -1);
        // -1 is the default returned when the extra is absent, so a start without an id closes the
        // screen.
        if (orderId == -1) {
            Toast.makeText(this, "无效的订单号", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/myReleaseTaskDetailJson");
            params.addParameter("taskId", orderId);
            // TaskModel.class is given to the callback, and showTaskDetail casts baseModel.obj to
            // TaskModel.
            params.post(new QFlyCallback(this, loadWhat, TaskModel.class));
            showWaitingDialog();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. Any other request code with RESULT_OK reloads without a toast,
        // and a child that returns another result leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case assignPilotRequest:// 指定飞手
                    showToast("指定飞手成功");
                    break;
                case payEndRequest:// 支付尾款
                    showToast("支付尾款成功");
                    break;
            }
            initData();
        }
    }
}
