/*
 * Carries tasks through their statuses with both roles. Set-up goes straight to the backend
 * through TaskDriver. The app is then driven by switching users with myTasks, which logs the
 * previous user out. Checks cover server status codes, the action buttons each row or detail
 * shows, tab counts and the three-figure balances the backend reports. Steps must run in status
 * order, because each endpoint the tests call acts on the status the previous step left.
 */
package com.elnovia.fly.ui.mission;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.MyTaskListActivity;
import com.elnovia.fly.module.pilot.TaskDriver;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskLifecycleTest extends TaskDriver {

    /** Taps the pilot-cancel dialog's contact button: without CALL_PHONE granted it is asked for, not dialed. */
    private void contactFarmer(Activity screen) {
        // button2 is the dialog's contact button. Because CALL_PHONE is not granted, the tap must
        // end in a permission request.
        click(dialog().findViewById(android.R.id.button2));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void farmerAndPilotCarryATaskToTradeSuccess() {
        // 1000 yuan in fen, enough for the 30% first payment of 30000 fen (300 yuan) and the
        // 700-yuan balance later.
        String f = farmer("13900000001", 100000);
        long t = release(f, 30);
        String p = pilotWithDeposit("13900000002");
        enrollAndClose(t, p);
        MyTaskListActivity list = myTasks("13900000001");
        click(row(list, t).findViewById(R.id.assign_pilot_btn));
        Activity pilots = next(list);
        ListView pl = view(pilots, R.id.pilot_list);
        waitUntil("pilots", () -> pl.getCount() > 1);
        pl.performItemClick(pl.getChildAt(0), 0, 0);
        Activity detail = next(pilots);
        waitUntil("cert", () -> text(detail, R.id.name_tv).length() > 0);
        click(detail, R.id.assign_pilot_btn);
        waitForToast("指定成功");
        assertEquals(40, server.taskStatus(t));
        // The assignment happened on another screen, so the list is reloaded before reading its
        // row.
        loaded(list);
        click(row(list, t));
        Activity mine = next(list);
        waitUntil("detail", () -> "已指定".equals(text(mine, R.id.status_text)));
        click(mine, R.id.begin_work_btn);
        confirm();
        waitForToast("任务已经开始");
        assertEquals(50, server.taskStatus(t));
        waitUntil("pay first in the detail", () -> view(mine, R.id.btn_pay_first_payment).isShown());
        // The first payment is made from the refreshed list row, not the detail, so the list must
        // reflect the started status.
        pull(list);
        click(row(list, t).findViewById(R.id.btn_pay_first_payment));
        enterPassword();
        waitForToast("支付首付款成功");

        MyTaskListActivity pilotList = myTasks("13900000002");
        click(row(pilotList, t));
        Activity pd = next(pilotList);
        waitUntil("confirm first", () -> view(pd, R.id.confirm_receipt_first_payment_btn).isShown());
        click(pd, R.id.confirm_receipt_first_payment_btn);
        confirm();
        waitUntil("confirmed", () -> !view(pd, R.id.confirm_receipt_first_payment_btn).isShown());

        MyTaskListActivity farmerList = myTasks("13900000001");
        click(row(farmerList, t));
        Activity fd = next(farmerList);
        waitUntil("pay end", () -> view(fd, R.id.pay_end_btn).isShown());
        click(fd, R.id.pay_end_btn);
        Activity pay = next(fd);
        // 1000 yuan total minus the 300-yuan first payment leaves 700 to pay, and 700 is also all
        // that remains of the balance.
        assertEquals("700.00", text(pay, R.id.pay_money));
        waitUntil("balance", () -> text(pay, R.id.account_balance_tv).equals("700.00"));
        click(pay, R.id.confirm);
        enterPassword();
        waitUntil("paid", () -> pay.isFinishing());
        // The pay screen finished with a result, and only on receiving it does the detail show the
        // success toast.
        result(pay, fd);
        assertEquals("支付尾款成功", toast());

        MyTaskListActivity last = myTasks("13900000002");
        click(row(last, t).findViewById(R.id.confirm_receipt_end_payment_btn));
        confirm();
        waitUntil("success", () -> "交易成功".equals(((android.widget.TextView) row(last, t).findViewById(R.id.status_tv)).getText().toString()));
        assertEquals(70, server.taskStatus(t));
        // The balance triples are compared whole, so a leftover fen in any figure fails the test.
        assertArrayEquals(new long[]{0, 0, 0}, server.balance("13900000001"));
        assertArrayEquals(new long[]{100000, 80000, 80000}, server.balance("13900000002"));
    }

    @Test
    public void lifecycleButtonsFollowTheStatus() {
        String f = farmer("13900000001", 200000);
        String p = pilotWithDeposit("13900000002");
        String task = "/api/route/task/manage/task/";
        // Each task is left at a different stage. Task 0 is under review, 1 rejected, 2 approved,
        // and 3 to 10 closed for assignment with the pilot enrolled. Task i from 4 to 9 then runs
        // the first i-3 steps: task 4 is assigned, and task 9 has both payments confirmed.
        long[] t = new long[11];
        for (int i = 0; i < t.length; i++) {
            t[i] = release(f, 0);
            if (i == 1) {
                server.rejectTask(t[i], "图片不清楚");
            } else if (i == 2) {
                server.approveTask(t[i]);
            } else if (i > 2) {
                enrollAndClose(t[i], p);
            }
            Object[] id = {"taskId", t[i]};
            // Each step names the caller, the endpoint, and any extra parameter pair. taskId
            // travels in the query string instead.
            String[][] steps = {{f, "designatedJson", "pilotId", String.valueOf(server.userId("13900000002"))},
                    {f, "startConstructionJson"}, {f, "farmerFirstPaymentJson", "", hash(f)},
                    {p, "confirmFirstPaymentJson"}, {f, "farmerLastPaymentJson", "", hash(f)},
                    {p, "confirmLastPaymentJson"}};
            // i<10 keeps task 10 at step zero, because it is cancelled by the farmer below.
            for (int k = 0; k < i - 3 && i < 10; k++) {
                String[] s = steps[k];
                call(s[0], task + s[1] + "?taskId=" + t[i], (Object[]) java.util.Arrays.copyOfRange(s, 2, s.length));
            }
        }
        call(f, task + "farmerCancelJson", "taskId", t[10]);
        // Expected farmer buttons per task index, with an empty string where the row shows none.
        String[] farmer = {"取消任务", "取消任务编辑任务", "取消任务", "取消任务指定飞手", "取消任务开始作业", "支付首付款", "",
                "支付尾款", "", "", ""};
        MyTaskListActivity list = myTasks("13900000001");
        for (int i = 0; i < t.length; i++) {
            assertEquals("task " + i, farmer[i], buttons(row(list, t[i])));
        }
        tab(list, 3);
        // The fourth tab lists three of the eleven tasks, after subtracting the list's extra row.
        assertEquals(3, rows(list).getCount() - 1);
        click(row(list, t[7]).findViewById(R.id.pay_end_btn));
        Activity pay = next(list);
        // The balance reads 0.00 at this point, while the 0% task still owes its full 1,000.00
        // yuan.
        waitUntil("balance", () -> "0.00".equals(text(pay, R.id.account_balance_tv)));
        assertEquals("1,000.00", text(pay, R.id.pay_money));
        click(pay, R.id.confirm);
        // With too little balance, confirming leads to the recharge screen instead of payment.
        confirm();
        assertEquals(RechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Expected pilot buttons for tasks 4 to 9, in that order.
        String[] pilot = {"取消任务", "", "确认收到首付款", "", "确认收到尾款", ""};
        MyTaskListActivity mine = myTasks("13900000002");
        for (int i = 4; i < 10; i++) {
            assertEquals("task " + i, pilot[i - 4], buttons(row(mine, t[i])));
        }
        tab(mine, 1);
        // The second tab shows four of the pilot's tasks.
        assertEquals(4, rows(mine).getCount() - 1);
    }

    @Test
    public void cancelsEndTheTaskAndMoveTheWallets() {
        String f = farmer("13900000001", 100000);
        long mine = release(f, 30);
        server.approveTask(mine);
        long taken = release(f, 20);
        enrollAndClose(taken, pilotWithDeposit("13900000002"));
        call(f, "/api/route/task/manage/task/designatedJson", "taskId", taken, "pilotId", server.userId("13900000002"));
        // 100000 fen less first payments of 30000 and 20000 leaves 50000 in the first figure, and
        // the second figure now holds those 50000.
        assertArrayEquals(new long[]{50000, 50000, 0}, server.balance("13900000001"));

        MyTaskListActivity list = myTasks("13900000001");
        click(row(list, mine));
        Activity detail = next(list);
        waitUntil("detail", () -> view(detail, R.id.cancel_btn).isShown());
        click(detail, R.id.cancel_btn);
        confirm();
        waitUntil("cancelled", () -> "交易关闭_农户取消".equals(text(detail, R.id.status_text)));
        assertEquals("", buttons(detail.getWindow().getDecorView()));
        // Cancelling the 30% task moves its 30000 back: 50000+30000 and 50000-30000.
        assertArrayEquals(new long[]{80000, 20000, 0}, server.balance("13900000001"));

        MyTaskListActivity pilot = myTasks("13900000002");
        click(row(pilot, taken));
        Activity pd = next(pilot);
        waitUntil("pilot cancel", () -> view(pd, R.id.cancel_btn).isShown());
        click(pd, R.id.cancel_btn);
        // The detail's cancel button opens the contact dialog. The row's cancel button does the
        // same on the list, and only a third tap reaches confirmation.
        contactFarmer(pd);
        click(row(pilot, taken).findViewById(R.id.cancel_btn));
        contactFarmer(pilot);
        click(row(pilot, taken).findViewById(R.id.cancel_btn));
        confirm();
        waitUntil("pilot cancelled", () -> "交易关闭_飞手取消".equals(
                ((android.widget.TextView) row(pilot, taken).findViewById(R.id.status_tv)).getText().toString()));
        assertArrayEquals(new long[]{0, 0, 0}, server.balance("13900000002"));
        // After the pilot cancels, the farmer's remaining 20000 also returns, restoring the full
        // 100000, and every pilot figure ends at zero.
        assertArrayEquals(new long[]{100000, 0, 0}, server.balance("13900000001"));
    }
}
