package com.elnovia.fly.module.farmer;

import android.app.Activity;

import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ReleaseTaskTest extends FarmerDriver {

    @Test
    public void farmerReleasesATaskWithAFirstPayment() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        String mobile = "13800000011";
        MainTabActivity main = farmer(mobile);
        server.credit(mobile, 100000);
        click(main, R.id.issue_task_btn);
        Activity form = next(main);
        fill(form, "100", "12.5");
        assertEquals("¥1,250.00", text(form, R.id.tv_estimated_service_charge));
        click(form, R.id.btn_pay_first);
        Activity first = next(form);
        assertEquals("¥1,250.00", text(first, R.id.tv_total_price));
        click(first, R.id.rl_first_pay_percentage);
        choose(30);
        assertEquals("30%", text(first, R.id.tv_first_pay_percentage));
        assertEquals("¥375.00", text(first, R.id.tv_first_price));
        click(first, R.id.issue_task_btn);
        Activity set = next(first);
        type(set, R.id.set_pass_et, "123456");
        type(set, R.id.set_pass_et1, "123456");
        click(set, R.id.set_pass_btn);
        waitUntil("the password set", set::isFinishing);
        click(first, R.id.issue_task_btn);
        password("123456");
        Activity success = next(first);
        assertEquals("发布任务成功\n审核通过后将展示在任务大厅", text(success, R.id.success_tv));
        assertEquals(10, server.taskStatus(server.lastTaskId()));
        assertArrayEquals(new long[]{62500, 37500, 0}, server.balance(mobile));
    }
}
