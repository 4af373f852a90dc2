/*
 * Tests of the task detail screen as a pilot sees it, opened from the hall. The helpers form a
 * chain: hall logs in and switches to the task tab, openTask waits for the row and then for the
 * detail's task to load, enrollWithoutDeposit confirms the deposit dialog, and typePassword fills
 * and submits the password dialog. Server state such as the trade password, funds and closed
 * enrollment is set before the screens act on it. The tests check the shown fields, paying the
 * deposit and enrolling, and each refusal on the way.
 */
package com.elnovia.fly.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.module.property.SetPayPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailTest extends HallDriver {

    /**
     * TITLE is the title the hall shows for a task released in 江宁区.
     */
    static final String PILOT = "13700000001", TITLE = "江宁区小麦植保作业100亩";

    /** The pilot logs in and sees the hall. */
    private MainTabActivity hall() {
        MainTabActivity main = login(PILOT);
        // task_rb switches the main tab to the task hall.
        click(main, R.id.task_rb);
        return main;
    }

    /** Opens the task row of the hall; returns the detail once shown. */
    private TaskDetailActivity openTask(MainTabActivity main, String title) {
        ListView list = view(main, R.id.task_list);
        waitUntil("the hall", () -> withText(list, title) != null);
        tapRow(list, title);
        TaskDetailActivity detail = next(main);
        // A non-null task means the detail load has finished. Every field assertion made after
        // openTask depends on this wait.
        waitUntil("the detail", () -> detail.task != null);
        return detail;
    }

    /** Taps enroll, confirms the deposit dialog. */
    private void enrollWithoutDeposit(TaskDetailActivity detail) {
        click(detail, R.id.task_enroll_btn);
        // The dialog says an 800 yuan deposit is needed first. button1 is the dialog's positive
        // button.
        waitUntil("deposit dialog", () -> withText(dialog().getWindow().getDecorView(), "缴纳保证金（800元）后才能接任务") != null);
        click(dialog().findViewById(android.R.id.button1));
    }

    private void typePassword() {
        // The password dialog appears only after the deposit confirm is handled. So this waits for
        // it before reading its view.
        waitUntil("password dialog", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        AlertDialog password = (AlertDialog) dialog();
        ((EditText) shadowOf(password).getView()).setText("123456");
        click(password.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void pilotPaysTheDepositAndEnrolls() {
        long id = release(farmer("13900000001"), "江苏省-南京市-江宁区");
        String pilot = pilot(PILOT);
        // The trade password is set through the API, and 80000 is credited. That covers the 800.00
        // deposit exactly.
        call(pilot, "/api/user/upTradePwd", "tradePwd", "123456");
        server.credit(PILOT, 80000);
        TaskDetailActivity detail = openTask(hall(), TITLE);
        assertEquals(TITLE, text(detail, R.id.task_title));
        assertEquals("15.00", text(detail, R.id.unit_price_tv));
        assertEquals("0.00", text(detail, R.id.first_price_tv));
        // The total 1,500.00 equals the unit price 15.00 times 100 acres, shown with digit
        // grouping.
        assertEquals("1,500.00", text(detail, R.id.total_price_tv));
        assertEquals("100.0", text(detail, R.id.task_acreage_tv));
        assertEquals("是否提供飞机：否", text(detail, R.id.is_support_device_tv));
        // The countdown field counts as running only once it holds digits alone.
        waitUntil("countdown", () -> text(detail, R.id.count_down_tv).matches("\\d+"));
        ViewGroup album = view(detail, R.id.photo_album);
        // The album lays out its photos in two child rows, and the two rows together hold 3
        // pictures.
        assertEquals(3, ((ViewGroup) album.getChildAt(0)).getChildCount() + ((ViewGroup) album.getChildAt(1)).getChildCount());

        enrollWithoutDeposit(detail);
        typePassword();
        waitForToast("缴纳保证金成功");
        // The whole credit moves out of balance slot 0 and into slot 2. Slot 0 goes from 80000 to
        // 0, and slot 2 becomes 80000.
        assertEquals(0, server.balance(PILOT)[0]);
        assertEquals(80000, server.balance(PILOT)[2]);
        // With the deposit paid, a second tap enrolls the pilot, opens the success screen and
        // finishes the detail.
        click(detail, R.id.task_enroll_btn);
        Activity success = next(detail);
        assertEquals(CommitSuccessActivity.class, success.getClass());
        assertEquals("恭喜您，接单成功\n请到我的任务中查看", text(success, R.id.success_tv));
        assertTrue(detail.isFinishing());
        // The trailing comma in the check keeps an id such as 1 from matching inside 12.
        String enrolled = call(pilot, "/api/route/task/manage/task/myEnrollTasksJson", "lastId", -1, "rows", 20, "status", "1");
        assertTrue(enrolled, enrolled.contains("\"id\":" + id + ","));
    }

    @Test
    public void depositNeedsATradePasswordAndFunds() {
        String farmer = farmer("13900000001");
        server.closeEnrollment(release(farmer, "江苏省-南京市-浦口区"));
        release(farmer, "江苏省-南京市-江宁区");
        String pilot = pilot(PILOT);
        MainTabActivity main = hall();
        TaskDetailActivity closed = openTask(main, "浦口区小麦植保作业100亩");
        // A task with enrollment closed shows a disabled enroll button. It is finished so the hall
        // is in front again for the next openTask.
        assertFalse(view(closed, R.id.task_enroll_btn).isEnabled());
        closed.finish();

        TaskDetailActivity detail = openTask(main, TITLE);
        enrollWithoutDeposit(detail);
        // With no trade password set, confirming the deposit leads to the screen for setting one
        // instead of the password dialog.
        assertEquals(SetPayPasswordActivity.class, next(detail).getClass());
        call(pilot, "/api/user/upTradePwd", "tradePwd", "123456");
        enrollWithoutDeposit(detail);
        typePassword();
        waitForToast("余额不足，请充值");
        assertEquals(RechargeActivity.class, next(detail).getClass());
        // With the password set but no funds, the pilot is sent to recharge. Balance slot 2 stays
        // at 0.
        assertEquals(0, server.balance(PILOT)[2]);
    }
}
