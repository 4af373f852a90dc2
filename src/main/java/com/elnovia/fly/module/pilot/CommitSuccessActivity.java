/*
 * Shows the result screen after a pilot or farmer form is submitted, a task is taken, or a task is
 * published or edited. An integer type passed in the intent picks the title, the message and the
 * two click targets. start launches it with CLEAR_TOP and SINGLE_TOP and then posts a CLEAR_TOP
 * event on the default EventBus. getActivityTitle reads the type into the field, and initData and
 * onClick read that field later, so getActivityTitle must run before them or both see the default
 * 0.
 */
package com.elnovia.fly.module.pilot;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.module.main.MainTabActivity;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.commit_pilot_success)
public class CommitSuccessActivity extends BaseActivity {

    @ViewInject(R.id.to_task_center_tv)
    TextView taskCenterText;
    @ViewInject(R.id.pilot_check_rate_bt)
    Button actionButton;
    @ViewInject(R.id.success_tv)
    TextView successText;
    @ViewInject(R.id.contact_service_tv)
    TextView contactServiceText;
    /**
     * Result kind 0 to 6 as listed above onClick; it is set only in getActivityTitle, with 0 when
     * the extra is absent.
     */
    private int type;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CommitSuccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);

        // Posted right after the launch request; every CommonEvent.CLEAR_TOP subscriber receives
        // it, whatever type was passed.
        EventBus.getDefault().post(new CommonEvent(CommonEvent.CLEAR_TOP));

    }

    /**
     * 0：认证飞手成功 1：认证农户成功 2：接单成功 3：发布任务 4：修改任务 5:修改飞手信息 6:修改农户信息
     *
     * @param source
     */

    @Event({R.id.pilot_check_rate_bt, R.id.to_task_center_tv})
    private void onClick(View source) {
        switch (source.getId()) {
            case R.id.to_task_center_tv:
                // Types 1 and 6 match no case here, so this link only closes the screen; type 3
                // falls through into 4, so both open the task list.
                switch (type) {
                    case 0:
                    case 5:
                    case 2:
                        MainTabActivity.startMainTabClearTop(mContext);
                        break;
                    case 3:
                    //查看审核进度
                    case 4:
                        //查看审核进度
                        MyTaskListActivity.launch(mContext);
                        break;
                }
                break;
            case R.id.pilot_check_rate_bt:
                // Types 3 and 4 fall through into 1 and 6, so all four return to the main tab,
                // while type 2 opens the task list instead.
                switch (type) {
                    case 0:
                    case 5:
                        PilotAuthenticationDetailActivity.start(mContext);
                        break;
                    case 3:
                    //回首页
                    case 4:
                        //回首页
                    case 1:
                    case 6:
                        //回首页农户
                        MainTabActivity.startMainTabClearTop(mContext);
                        break;
                    case 2:
                        //我的任务
                        MyTaskListActivity.launch(mContext);
                        break;
                }
                break;
        }
        // Reached on every click after any navigation above, so the result screen is closed
        // whichever action is taken.
        finish();
    }

    @Override
    public void initData() {
        // Hidden first so that only type 3 turns the contact line back on; type 0 and any value
        // outside 0 to 6 keep the layout's own texts.
        contactServiceText.setVisibility(View.GONE);
        switch (type) {
            case 0:
                break;
            case 5:
                successText.setText("飞手信息修改成功\n审核通过可以接任务");
                break;
            case 1:
                taskCenterText.setVisibility(View.GONE);
                actionButton.setText("回首页");
                successText.setText("农户信息提交成功\n审核通过可以发布任务");
                break;
            case 6:
                taskCenterText.setVisibility(View.GONE);
                actionButton.setText("回首页");
                successText.setText("农户信息修改成功\n审核通过可以发布任务");
                break;
            case 2:
                successText.setText("恭喜您，接单成功\n请到我的任务中查看");
                actionButton.setText("我的任务");
                taskCenterText.setText("任务大厅");
                break;
            case 3:
                successText.setText("发布任务成功\n" + "审核通过后将展示在任务大厅");
                actionButton.setText("回首页");
                taskCenterText.setText("查看审核进度");
                contactServiceText.setVisibility(View.VISIBLE);
                break;
            case 4:
                successText.setText("修改任务成功\n" + "审核通过后将展示在任务大厅");
                actionButton.setText("回首页");
                taskCenterText.setText("查看审核进度");
                break;
        }
    }

    @Override
    public String getActivityTitle() {
        // The only place the type is read from the intent; for a value outside 0 to 6 the title
        // stays empty.
        type = getIntent().getIntExtra("TYPE", 0);
        String title = "";
        switch (type) {
            case 0:
            case 5:
                title = "认证飞手确认信息";
                break;
            case 1:
            case 6:
                title = "认证农户确认信息";
                break;
            case 2:
                title = "接单结果";
                break;
            case 3:
                title = "发布任务";
                break;
            case 4:
                title = "修改任务";
                break;
        }
        return title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
