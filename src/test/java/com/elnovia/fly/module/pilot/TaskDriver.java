package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.util.SessionManager;
import com.google.gson.JsonParser;

import org.xutils.common.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up data for the task lists (the requests the app sends, posted straight to the stand-in, plus
 * its operator steps), then helpers for the my-task screens.
 */
public abstract class TaskDriver extends AppDriver {
    protected static final String PWD = "135790";
    /** The trade password as the app hashes it, with the user's salt. */
    protected String hash(String session) {
        String salt = JsonParser.parseString(call(session, "/api/user/info")).getAsJsonObject().get("salt").getAsString();
        return MD5.md5(PWD + "{" + salt + "}");
    }

    /** An approved farmer with a trade password and the balance given (fen). */
    protected String farmer(String mobile, long fen) {
        String s = farmer(mobile);
        call(s, "/api/user/upTradePwd", "tradePwd", PWD);
        server.credit(mobile, fen);
        return s;
    }

    /** An approved pilot who has paid the 800-yuan deposit. */
    protected String pilotWithDeposit(String mobile) {
        String s = pilot(mobile);
        call(s, "/api/user/upTradePwd", "tradePwd", PWD);
        server.credit(mobile, 80000);
        call(s, "/api/deposit/freeze", "tradePassword", hash(s));
        return s;
    }

    /** Releases a task of 100 mu at 10 yuan (1000 yuan) with the given first-payment percentage (under review). */
    protected long release(String farmer, int percent) {
        int n = (int) Math.max(0, server.lastTaskId());
        call(farmer, "/api/route/task/manage/task/release", "enrollEndTime", day(0), "jobStartTime", day(5 + 2 * n),
                "jobEndTime", day(6 + 2 * n), "jobAddress", "江苏省-南京市-江宁区", "cropType", 10, "area", "100.0",
                "unitPrice", 1000, "percentage", percent, "totalPrice", 100000, "firstPayment", 1000 * percent,
                "uavModel", "0", "picUrls", server.url() + "/img/a.jpg", "extraIds", "", "tradePassword", hash(farmer));
        return server.lastTaskId();
    }

    /** The task approved, pilots enroll, then enrollment closes: the task waits for assignment (60). */
    protected void enrollAndClose(long task, String... pilots) {
        server.approveTask(task);
        for (String p : pilots) {
            call(p, "/api/route/task/manage/enroll/enrollJson", "taskId", task);
        }
        server.closeEnrollment(task);
    }

    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Logs the app in as this user (anyone logged in before is logged out) and opens my tasks. */
    protected MyTaskListActivity myTasks(String mobile) {
        SessionManager.getInstance().clearSession();
        PersonalCenterFragment.currentUser = null;
        MainTabActivity main = login(mobile);
        waitUntil("role layout", () -> main.findViewById(R.id.farmer_task_rl) != null || main.findViewById(R.id.pilot_task_rl) != null);
        click(main.findViewById(main.findViewById(R.id.farmer_task_rl) != null ? R.id.farmer_task_rl : R.id.pilot_task_rl));
        MyTaskListActivity list = next(main);
        loaded(list);
        return list;
    }

    protected ListView rows(Activity list) {
        return view(list, R.id.purse_list);
    }

    /** The row of the list showing this task, scrolled into view. */
    protected View row(Activity list, long task) {
        ListView l = rows(list);
        View[] row = new View[1];
        waitUntil("row " + task, () -> {
            for (int i = 0; i < l.getCount() - 1; i++) {
                if (((TaskModel) l.getItemAtPosition(i)).getId() == task) {
                    l.setSelection(i);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    row[0] = l.getChildAt(i - l.getFirstVisiblePosition());
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Pulls the list down to refresh it. */
    protected void pull(Activity activity) {
        pull((SwipeRefreshLayout) view(activity, R.id.purse_swipe));
        loaded(activity);
    }

    /** Enters the trade password in the password prompt shown last and confirms it. */
    protected void enterPassword() {
        AlertDialog prompt = (AlertDialog) dialog();
        ((EditText) shadowOf(prompt).getView()).setText(PWD);
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Confirms the confirm dialog shown last. */
    protected void confirm() {
        click(dialog().findViewById(android.R.id.button1));
    }

    /** The screen closed with a result: hands it to the screen that started it. */
    protected void result(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(300);
    }

    /** The texts of the tabs, space-separated, the selected one marked with *. */
    protected String tabs(Activity list) {
        android.view.ViewGroup strip = view(list, R.id.tgv_menu);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            sb.append(i > 0 ? " " : "").append(((TextView) tab.findViewById(R.id.tv_movie_date)).getText())
                    .append(tab.findViewById(R.id.iv_selector).isShown() ? "*" : "");
        }
        return sb.toString();
    }

    /** Taps the tab at index; its list loads. */
    protected void tab(Activity list, int index) {
        click(((android.view.ViewGroup) view(list, R.id.tgv_menu)).getChildAt(index));
        loaded(list);
    }

    /** Waits out the tab's load delay, then for the list's load to end. */
    protected void loaded(Activity list) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        waitUntil("loaded", () -> !((SwipeRefreshLayout) view(list, R.id.purse_swipe)).isRefreshing());
    }

    /** The action buttons a row or screen shows, in their order. */
    protected String buttons(View root) {
        android.view.ViewGroup bar = root.findViewById(R.id.receipt_layout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bar.getVisibility() == View.VISIBLE && i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            sb.append(b.getVisibility() == View.VISIBLE && b instanceof TextView ? ((TextView) b).getText() : "");
        }
        return sb.toString();
    }
}
