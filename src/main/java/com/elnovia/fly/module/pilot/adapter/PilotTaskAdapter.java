/*
 * Renders task rows for a task list and, in list mode 1, adds action buttons that depend on the
 * viewer's role and the task's status and drive the task's lifecycle. convert fills the row,
 * updateButtonVisibility decides which buttons appear, and one shared buttonClickListener reads
 * the TaskModel stored as each button's tag. A click either opens another screen or posts a
 * request through QFlyParams with an action code. The adapter is its own ResponseObserver, so
 * handleResponse maps that code to a toast and reloads the list. The fields taskId, requestUrl and
 * actionCode carry state from a button click to the request sent after a dialog is confirmed.
 */
package com.elnovia.fly.module.pilot.adapter;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.CommonAdapter;
import com.elnovia.fly.base.adapter.CommonViewHolder;
import com.elnovia.fly.util.InputDialogHelper;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.farmer.ReleaseTaskActivity;
import com.elnovia.fly.module.main.TaskDetailActivity;
import com.elnovia.fly.module.pay.PayActivity;
import com.elnovia.fly.module.pilot.MyTaskListActivity;
import com.elnovia.fly.module.pilot.PilotListActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseObserver;
import com.elnovia.fly.ui.mission.ReleasedMissionDetailActivity;
import com.elnovia.fly.widget.ConfirmDialog;

import java.util.List;

/**
 * Implementing TaskStatus lets status constants such as AUDITING and WORKING be used unqualified
 * in the switch statements below.
 */
public class PilotTaskAdapter extends CommonAdapter<TaskModel> implements TaskStatus, ResponseObserver {


    /**
     * Id of the task whose button was clicked last; every click overwrites it, and requests posted
     * later from dialogs read it at the moment they are sent.
     */
    private long taskId;
    // 2 = pilot, 3 = farmer
    private int userRole;
    /**
     * A row click opens TaskDetailActivity when this is 0 and ReleasedMissionDetailActivity
     * otherwise; only 1 shows the action buttons, and any other value hides the task id row.
     */
    private int listMode;
    private BaseActivity activity;
    /**
     * Action codes are passed to QFlyCallback and come back as Message.what in handleResponse,
     * which switches on them, so each must keep a distinct constant value.
     */
    private final int actionPilotCancel = 1;
    private final int actionFarmerCancel = 2;
    private final int actionFirstPayment = 3;
    private final int actionConfirmFirstPayment = 4;
    private final int actionEndPayment = 5;
    private final int actionConfirmEndPayment = 6;
    private final int actionStartWork = 7;
    private final int roleFarmer = 1;
    private final int rolePilot = 2;
    /**
     * Target URL and action code for the password-confirmed payment; the click handler sets them
     * before the password dialog opens, and postPaymentPassword reads them.
     */
    String requestUrl;
    int actionCode;

    /**
     * The role is read once here, so the WORKING branches of convert and updateButtonVisibility do
     * not see a later role change.
     */
    public PilotTaskAdapter(BaseActivity activity, List<TaskModel> dataList, int selectedItem, int listModel) {
        super(activity, dataList, R.layout.task_item);
        this.activity = activity;
        this.listMode = listModel;
        userRole = QFlyApplication.getInstance().getRoleType();
    }

    @Override
    public void convert(CommonViewHolder viewHolder, final TaskModel model, int position) {
        int color;

        // Groups statuses into four colors: AUDITING alone; rejected or waiting for assignment;
        // finished or cancelled; and every other status, which falls to the default.
        switch (model.getStatus()) {
            case AUDITING:
                color = R.color.color_f27935;
                break;
            case REJECTED:
            case TO_ASSIGN:
                color = R.color.color_fe7171;
                break;
            case FINISHED:
            case FARMER_CANCELED:
            case PILOT_CANCELED:
                color = R.color.color_a6adb3;
                break;

            default:
                color = R.color.color_8bd1cd;
                break;
        }
        viewHolder.getView(R.id.status_flag).setBackgroundResource(color);

        viewHolder.setText(R.id.status_tv, model.getStatusDesc());

        // While WORKING, the status text is overridden according to the viewer's role and the two
        // payment flags. Combinations not matched here keep getStatusDesc from above, for example
        // a pilot whose isConfimeReceivables is 2.
        if (model.getStatus() == WORKING) {
            if (UserModel.PILOT == userRole) {
                switch (model.getIsConfimeReceivables()) {
                    case 0:
                        if (model.getIsPayFirst() == 0) {
                            viewHolder.setText(R.id.status_tv, "");
                        }

                        if (model.getIsPayFirst() == 1) {
                            viewHolder.setText(R.id.status_tv, "");
                        }
                        break;
                    case 1:
                        if (model.getIsPayFirst() == 1) {
                            viewHolder.setText(R.id.status_tv, "");
                        }

                        if (model.getIsPayFirst() == 2) {
                            viewHolder.setText(R.id.status_tv, "");
                        }


                        break;
                }
            } else if (UserModel.FARMER == userRole) {
                switch (model.getIsPayFirst()) {
                    case 0:
                        viewHolder.setText(R.id.status_tv, "");
                        break;
                    case 1:
                        if (model.getIsConfimeReceivables() == 0) {
                            viewHolder.setText(R.id.status_tv, "");
                        }

                        if (model.getIsConfimeReceivables() == 1) {
                            viewHolder.setText(R.id.status_tv, "");
                        }
                        break;
                    case 2:
                        if (model.getIsConfimeReceivables() == 1) {
                            viewHolder.setText(R.id.status_tv, "");
                        }
                        break;
                }

            }


        }

        // String.replace turns every hyphen in both times into a slash before the two are joined
        // with a hyphen; a null start or end time throws here.
        viewHolder.setText(R.id.service_time_tv, "" + model.getJobStartTime().replace("-", "/") + "-" + model.getJobEndTime().replace("-", "/"));
        viewHolder.setImage(R.id.task_img, model.getPicUrls());
        viewHolder.setText(R.id.enrollment_tv, model.getEnrollment() + "");
        viewHolder.setText(R.id.task_title, model.getTitle());
        viewHolder.setText(R.id.unit_price_tv, "" + ToastUtil.formatPrice(model.getUnitPrice()) + "");
        viewHolder.setText(R.id.first_price_tv, "" + ToastUtil.formatPrice(model.getFirstPayment()));
        viewHolder.setText(R.id.total_price_tv, "" + ToastUtil.formatPrice(model.getTotalPrice()));
        viewHolder.setText(R.id.task_id_tv, "" + model.getId());
        // The listener is set on every bind because recycled row views would otherwise keep a
        // listener bound to the previous row's model.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listMode == 0) {
                    TaskDetailActivity.startTaskDetail(context, model.getId());
                } else {
                    ReleasedMissionDetailActivity.start(context, model.getId());
                }

            }
        });


        if (listMode == 1) {


            // For a farmer, the enrollment count moves into service_time_tv, which gets an arrow
            // drawable and acts as a link, while the date range moves to service_time2_tv.
            if (userRole == UserModel.FARMER) {
                TextView serviceTimeTv = (TextView) viewHolder.getView(R.id.service_time_tv);
                TextView serviceTimeTv2 = (TextView) viewHolder.getView(R.id.service_time2_tv);
                viewHolder.getView(R.id.enrollment_tv).setVisibility(View.GONE);
                viewHolder.getView(R.id.service_time_ll).setVisibility(View.VISIBLE);
                serviceTimeTv2.setText("" + model.getJobStartTime().replace("-", "/") + "-" + model.getJobEndTime().replace("-", "/"));
                serviceTimeTv.setVisibility(View.VISIBLE);
                serviceTimeTv.setText(String.format("", model.getEnrollment()));
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.profile_arrow);
                // setCompoundDrawables draws nothing unless bounds are set, so the bounds are
                // taken from the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                serviceTimeTv.setCompoundDrawables(null, null, drawable, null);
                serviceTimeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With zero enrollments the tap does nothing, since there are no pilots to
                        // list.
                        if (model.getEnrollment() > 0) {
                            PilotListActivity.start(context, model.getId(), model.getStatus());
                        }

                    }
                });

            }


            LinearLayout receiptLayout = (LinearLayout) viewHolder.getView(R.id.receipt_layout);
            final TextView cancelBtn = (TextView) viewHolder.getView(R.id.cancel_btn);
            TextView btnPayFirstPayment = (TextView) viewHolder.getView(R.id.btn_pay_first_payment);
            TextView editBtn = (TextView) viewHolder.getView(R.id.edit_btn);
            TextView beginWorkBtn = (TextView) viewHolder.getView(R.id.begin_work_btn);
            TextView assignPilotBtn = (TextView) viewHolder.getView(R.id.assign_pilot_btn);
            TextView payEndBtn = (TextView) viewHolder.getView(R.id.pay_end_btn);
            TextView confirmReceiptFirstPaymentBtn = (TextView) viewHolder.getView(R.id.confirm_receipt_first_payment_btn);
            TextView confirmReceiptEndPaymentBtn = (TextView) viewHolder.getView(R.id.confirm_receipt_end_payment_btn);

            // All buttons share one listener that tells them apart by view id. The tag carries
            // this row's model to that listener and is overwritten on every bind, so recycled
            // views point to the current task.
            cancelBtn.setOnClickListener(buttonClickListener);
            btnPayFirstPayment.setOnClickListener(buttonClickListener);
            editBtn.setOnClickListener(buttonClickListener);
            beginWorkBtn.setOnClickListener(buttonClickListener);
            assignPilotBtn.setOnClickListener(buttonClickListener);
            payEndBtn.setOnClickListener(buttonClickListener);
            confirmReceiptFirstPaymentBtn.setOnClickListener(buttonClickListener);
            confirmReceiptEndPaymentBtn.setOnClickListener(buttonClickListener);

            cancelBtn.setTag(model);
            btnPayFirstPayment.setTag(model);
            editBtn.setTag(model);
            beginWorkBtn.setTag(model);
            assignPilotBtn.setTag(model);
            payEndBtn.setTag(model);
            confirmReceiptFirstPaymentBtn.setTag(model);
            confirmReceiptEndPaymentBtn.setTag(model);

            updateButtonVisibility(receiptLayout, cancelBtn, btnPayFirstPayment, editBtn, beginWorkBtn, assignPilotBtn, payEndBtn, confirmReceiptFirstPaymentBtn, confirmReceiptEndPaymentBtn, model);

        } else {

            // Outside list mode 1 the task id row is hidden and no action buttons are wired.
            viewHolder.getView(R.id.task_id_ll).setVisibility(View.GONE);
        }

    }


    /**
     * Starts with every control hidden, because views are recycled and a previous row's buttons
     * would otherwise stay visible. It then shows only the controls that the status, role and
     * payment flags allow. Statuses without a case, such as FINISHED or the cancelled ones, leave
     * everything hidden.
     */
    private void updateButtonVisibility(LinearLayout receiptLayout, TextView cancelBtn, TextView btnPayFirstPayment, TextView editBtn, TextView beginWorkBtn, TextView assignPilotBtn, TextView payEndBtn, TextView confirmReceiptFirstPaymentBtn, TextView confirmReceiptEndPaymentBtn, TaskModel model) {

        receiptLayout.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        btnPayFirstPayment.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);
        beginWorkBtn.setVisibility(View.GONE);
        assignPilotBtn.setVisibility(View.GONE);
        payEndBtn.setVisibility(View.GONE);
        confirmReceiptFirstPaymentBtn.setVisibility(View.GONE);
        confirmReceiptEndPaymentBtn.setVisibility(View.GONE);


        switch (model.getStatus()) {

            case AUDITING:
            case AUDITING_PASS:
                // This check and the ones for ASSIGNED and TO_ASSIGN read the role from
                // QFlyApplication on each bind, while the WORKING case uses userRole captured in
                // the constructor.
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {
                    cancelBtn.setVisibility(View.VISIBLE);
                    receiptLayout.setVisibility(View.VISIBLE);

                }

                break;
            // Rejected tasks offer cancel and edit to every role.
            case REJECTED:
                receiptLayout.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);

                cancelBtn.setVisibility(View.VISIBLE);

                break;

            case ASSIGNED:
                receiptLayout.setVisibility(View.VISIBLE);
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {
                    beginWorkBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                }

                // A pilot sees cancel on an assigned task only when getSelectedMe is 1; a farmer
                // already got it above.
                if (model.getSelectedMe() == 1) {
                    cancelBtn.setVisibility(View.VISIBLE);
                }

                break;
            case WORKING:
                receiptLayout.setVisibility(View.VISIBLE);

                // A pilot sees nothing until the first-payment flag is non-zero and this pilot was
                // selected; the receivables flag then picks the step. Example: isPayFirst 1 with
                // isConfimeReceivables 0 shows confirm first payment; isPayFirst 2 with
                // isConfimeReceivables 1 shows confirm end payment; receivables 2 hides the bar.
                if (userRole == UserModel.PILOT) {
                    if (model.getIsPayFirst() == 0) {
                        receiptLayout.setVisibility(View.GONE);
                    } else {

                        if (model.getSelectedMe() == 1) {
                            switch (model.getIsConfimeReceivables()) {
                                case 0:
                                    if (model.getIsPayFirst() == 1) {
                                        confirmReceiptFirstPaymentBtn.setVisibility(View.VISIBLE);
                                    }


                                    break;
                                case 1:
                                    if (model.getIsPayFirst() == 2) {
                                        confirmReceiptEndPaymentBtn.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    receiptLayout.setVisibility(View.GONE);
                                    break;
                            }

                        } else {
                            receiptLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (userRole == UserModel.FARMER) {


                    // For a farmer, isPayFirst 0 offers the first payment. A value of 1 offers the
                    // end payment only once isConfimeReceivables is 1; otherwise the bar stays
                    // visible with no button. A value of 2 hides the bar.
                    switch (model.getIsPayFirst()) {
                        case 0:
                            btnPayFirstPayment.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            if (model.getIsConfimeReceivables() == 1) {
                                payEndBtn.setVisibility(View.VISIBLE);
                            }


                            break;
                        case 2:
                            receiptLayout.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Any role other than pilot or farmer sees no buttons while WORKING.
                    receiptLayout.setVisibility(View.GONE);
                }

                break;

            case TO_ASSIGN:
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER) {

                    receiptLayout.setVisibility(View.VISIBLE);
                    assignPilotBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);

                }

                break;
        }


    }

    /**
     * Reads the row's model from the clicked view's tag and stores its id in taskId before
     * dispatching, so every request below, including those posted later from dialogs, uses this
     * id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final TaskModel model = (TaskModel) v.getTag();
            taskId = model.getId();
            switch (v.getId()) {
                case R.id.cancel_btn://取消任务
                    if (userRole == UserModel.PILOT) {
                        //飞手取消
                        final ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitle("");
                        // The message embeds the farmer's mobile number from the model, and the
                        // negative button dials that same number.
                        dialog.setMessage("请及时联系农户" + model.getCreateUserMobile() + "，农户点击'取消'任务，不扣违约金，飞手取消任务将扣除所有保证金。");
                        dialog.setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                QFlyParams params = new QFlyParams(
                                        "https://api.tasks.example/api/route/task/manage/task/pilotCancelJson");
                                params.addParameter("taskId", taskId);
                                // The pilot cancel is reported with actionFarmerCancel, so
                                // handleResponse shows the same cancel-success toast for both
                                // roles.
                                params.post(new QFlyCallback(PilotTaskAdapter.this, actionFarmerCancel));
                            }
                        });
                        dialog.setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Dialing needs CALL_PHONE; without it, it is asked for first.
                                if (!activity.requestIfDenied(Manifest.permission.CALL_PHONE)) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(""+model.getCreateUserMobile()));
                                    context.startActivity(intent);
                                }
                            }
                        });


                    }
                    else {
                        //农户取消
                        showConfirmDialog("", "是否确取消当前任务作业", actionFarmerCancel, "https://api.tasks.example/api/route/task/manage/task/farmerCancelJson");

                    }

                    break;
                case R.id.btn_pay_first_payment://支付首付款
                {
                    // The URL and action code go into fields because the password callback runs
                    // later, and postPaymentPassword reads them from there.
                    requestUrl = "https://api.tasks.example/api/route/task/manage/task/farmerFirstPaymentJson";
                    actionCode = actionFirstPayment;
                    InputDialogHelper.showPasswordDialog(context, new InputDialogHelper.PasswordCallback() {
                        @Override
                        public void onPasswordEntered(String password) {
                            postPaymentPassword(password);
                        }
                    });
                }
                break;

                case R.id.edit_btn://编辑任务
                    ReleaseTaskActivity.start(context, model, true);

                    break;


                case R.id.begin_work_btn:

                    showConfirmDialog("", "是否确定现在开始作业", actionStartWork, "https://api.tasks.example/api/route/task/manage/task/startConstructionJson");
                    break;

                case R.id.assign_pilot_btn://指派飞手

                    // Opens the pilot picker for a result with request code 1, started from
                    // activity so that the result returns to it.
                    PilotListActivity.startForResult(activity, model.getId(), model.getStatus(), 1);

                    break;

                case R.id.pay_end_btn://支付尾款


                    // The amount passed is what remains after the first payment; for example, a
                    // total of 1000 and a first payment of 300 gives 700.
                    PayActivity.startForResult(activity, model.getTotalPrice() - model.getFirstPayment(), 2, model.getId(), 2);


                    break;
                case R.id.confirm_receipt_first_payment_btn://飞手确认收到首付款


                    showConfirmDialog("", "请到资金账户查看，务必收到首付款后，在点击确认", actionConfirmFirstPayment, "https://api.tasks.example/api/route/task/manage/task/confirmFirstPaymentJson");


                    break;

                case R.id.confirm_receipt_end_payment_btn://飞手确认收到尾款


                    showConfirmDialog("", "请到资金账户查看，务必收到尾款后，在点击确认", actionConfirmEndPayment, "https://api.tasks.example/api/route/task/manage/task/confirmLastPaymentJson");


                    break;


            }


        }
    };

    /**
     * Sends the payment request held in requestUrl and actionCode for the task in taskId. The
     * password is sent as an MD5 hash of the password followed by the application's salt wrapped
     * in braces. The waiting dialog shown here is hidden by whichever of the three response
     * methods runs.
     */
    private void postPaymentPassword(String payPassword) {


        activity.showWaitingDialog();


        QFlyParams params = new QFlyParams(
                requestUrl);
        params.addParameter("taskId", taskId);
        params.addParameter("", org.xutils.common.util.MD5.md5(payPassword + "{" + QFlyApplication.getInstance().getFlySalt() + "}"));

        params.post(new QFlyCallback(PilotTaskAdapter.this, actionCode));

    }

    /**
     * The positive button posts taskId to requestUrl with finalActionCode, and the negative button
     * only dismisses. The parameter requestUrl shadows the field of the same name, so this leaves
     * the payment URL field untouched.
     */
    private void showConfirmDialog(String title, String message, final int finalActionCode, final String requestUrl) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QFlyParams params = new QFlyParams(
                        requestUrl);
                // taskId is read when the positive button is pressed, not when the dialog was
                // built.
                params.addParameter("taskId", taskId);
                params.post(new QFlyCallback(PilotTaskAdapter.this, finalActionCode));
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
     * Hides the waiting dialog, shows a toast chosen by the action code in msg.what, then reloads
     * the list whatever the code was. The cast requires the hosting activity to be a
     * MyTaskListActivity; otherwise it throws ClassCastException.
     */
    @Override
    public void handleResponse(Message msg) {
        activity.hideWaitingDialog();
        switch (msg.what) {
            case actionFarmerCancel:
                activity.showToast("取消任务成功");
                break;
            case actionFirstPayment:

                activity.showToast("支付首付款成功");

                break;
            case actionEndPayment:
                //支付尾款
                activity.showToast("支付尾款成功");

                break;

            case actionConfirmFirstPayment:
            case actionConfirmEndPayment:
                activity.showToast("");

                break;
            case actionStartWork:
                activity.showToast("任务已经开始");
                break;

        }
        ((MyTaskListActivity) activity).reload();

    }

    /**
     * On an error response only the waiting dialog is closed; the list is not reloaded.
     */
    @Override
    public boolean handleResponseError(Message msg) {
        activity.hideWaitingDialog();
        return true;
    }

    /**
     * A session timeout is handled the same way as an error: the waiting dialog closes and the
     * list stays as it is.
     */
    @Override
    public boolean handleSessionTimeout(Message msg) {
        activity.hideWaitingDialog();
        return true;
    }


}
