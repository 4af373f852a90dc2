/*
 * Drives an approved farmer through the task release form, the first payment screen and the
 * editing of a rejected task. It checks the form's messages, the estimated total, the split of the
 * first payment and the server's balances afterwards. Each release test writes three gallery
 * pictures, makes an approved farmer through FarmerDriver, opens the form from the main tabs and
 * fills it. Server amounts are in hundredths, so a credit of 100000 shows as 1,000.00. A separate
 * test lays out FlowLayout, which holds the form's service tags, on its own.
 */
package com.elnovia.fly.module.farmer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.pay.RechargeActivity;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.widget.FlowLayout;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ReleaseTaskTest extends FarmerDriver {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void farmerReleasesATaskWithAFirstPayment() throws Exception {
        // Three files in the pictures folder give the gallery the rows 0, 1 and 2 that fill()
        // picks for the area photos.
        pictures("a.jpg", "b.jpg", "c.jpg");
        String mobile = "13800000011";
        MainTabActivity main = approvedFarmer(mobile);
        // Credits 100000 hundredths, shown as 1,000.00, so the first payment can be paid from the
        // balance.
        server.credit(mobile, 100000);
        click(main, R.id.issue_task_btn);
        Activity form = next(main);
        // Area 100 times unit price 12.5 gives the 1250.00 total that is checked below.
        fill(form, "100", "12.5");
        ViewGroup services = view(form, R.id.fl_attach);
        View last = services.getChildAt(services.getChildCount() - 1);
        // The measured height of the FlowLayout must include its bottom padding after the last
        // line of tags, not end at the last tag.
        assertEquals(last.getBottom() + services.getPaddingBottom(), services.getHeight()); // padding below the last line
        AdapterView<?> grid = view(form, R.id.gridView_photo);
        // Each of the three picked pictures must have reached its grid cell as a shown image.
        for (int i = 0; i < 3; i++) {
            showsImage(grid.getChildAt(i).findViewById(R.id.iv_photo));
        }
        assertEquals("¥1,250.00", text(form, R.id.tv_estimated_service_charge));
        click(form, R.id.btn_pay_first);
        Activity first = next(form);
        assertEquals("¥1,250.00", text(first, R.id.tv_total_price));
        click(first, R.id.rl_first_pay_percentage);
        // Wheel row 30 gives 30%, and 30% of 1250.00 is the 375.00 checked next.
        choose(30);
        assertEquals("30%", text(first, R.id.tv_first_pay_percentage));
        assertEquals("¥375.00", text(first, R.id.tv_first_price));
        click(first, R.id.issue_task_btn);
        // No trade password exists yet, so the first tap leads to the set-password screen; the
        // second tap asks for the password in a dialog.
        setPassword(first, "123456");
        click(first, R.id.issue_task_btn);
        password("123456");
        Activity success = next(first);
        assertEquals("发布任务成功\n审核通过后将展示在任务大厅", text(success, R.id.success_tv));
        // The released task ends in status 10, the same status checked after an edit below.
        assertEquals(10, server.taskStatus(server.lastTaskId()));
        // The 37500 of the first payment leaves the first entry (100000 − 37500 = 62500) and sits
        // in the second; the third entry stays 0.
        assertArrayEquals(new long[]{62500, 37500, 0}, server.balance(mobile));
    }

    /** The services' FlowLayout, vertical with a top padding: the padding leaves less height, so the second child starts a column. */
    @Test
    public void flowLayoutWrapsWithinItsVerticalPadding() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.fl3_orientation, "vertical").build());
        flow.setPadding(0, 20, 0, 0);
        for (int i = 0; i < 2; i++) {
            flow.addView(new View(flow.getContext()) {
                @Override
                protected void onMeasure(int width, int height) {
                    setMeasuredDimension(10, 45);
                }
            });
        }
        // Vertical, with 20 top padding in a box 100 high, leaves 80 of height. Two children 45
        // high need 90, so the second child moves to a new column at x = 10, the first child's
        // width, and starts again at y = 20, the padding.
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        flow.layout(0, 0, 100, 100);
        assertEquals(10, flow.getChildAt(1).getLeft());
        assertEquals(20, flow.getChildAt(1).getTop());
    }

    @Test
    public void formChecksEachMistakeAndEstimatesTheTotal() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        MainTabActivity main = approvedFarmer("13800000012");
        click(main, R.id.issue_task_btn);
        Activity form = next(main);
        // Each tap of the pay button reports only the first failing check, so the fields are
        // corrected one at a time in the form's checking order.
        expect(form, R.id.btn_pay_first, "请输入报名截止时间");
        date(form, R.id.rl_enroll_end_time, -1);
        expect(form, R.id.btn_pay_first, "截止日期要在今天以后");
        // A deadline of today (0 days) passes, while yesterday (−1) failed.
        date(form, R.id.rl_enroll_end_time, 0);
        expect(form, R.id.btn_pay_first, "请输入作业开始时间");
        // With the deadline today, a start 3 days later is rejected and 4 days later is accepted.
        date(form, R.id.rl_start_time, 3);
        expect(form, R.id.btn_pay_first, "作业开始时间必须在截止日期之后至少3天");
        date(form, R.id.rl_start_time, 4);
        expect(form, R.id.btn_pay_first, "请输入作业结束时间");
        // An end before the start (day 3 against day 4) is rejected; an end on the start day is
        // accepted.
        date(form, R.id.rl_end_time, 3);
        expect(form, R.id.btn_pay_first, "作业结束时间必须在作业开始时间之后");
        date(form, R.id.rl_end_time, 4);
        expect(form, R.id.btn_pay_first, "请选择作物类型");
        click(form, R.id.radio_other);
        expect(form, R.id.btn_pay_first, "请输入其他作物类型");
        // A name of 16 characters is rejected and one of 15 is accepted.
        type(form, R.id.other_crop_name_et, "一二三四五六七八九十一二三四五六");
        expect(form, R.id.btn_pay_first, "作物名称不能超过15个字");
        type(form, R.id.other_crop_name_et, "一二三四五六七八九十一二三四五");
        expect(form, R.id.btn_pay_first, "请选择作业地区");
        click(form, R.id.rl_job_address);
        // Only the province and district rows are tapped. The city still reads 南京市, and district
        // row 1 gives 浦口区, where row 0 in fill() gives 江宁区.
        row(R.id.province_lst, 1);
        row(R.id.district_lst, 1);
        assertEquals("江苏省-南京市-浦口区", text(form, R.id.tv_job_address));
        click(form, R.id.switch_has_offer_airplane);
        expect(form, R.id.btn_pay_first, "请选择提供的飞机");
        click(form, R.id.type_airplane_2);
        AdapterView<?> grid = view(form, R.id.gridView_photo);
        grid.performItemClick(null, 0, 0);
        click(dialog().findViewById(R.id.photo_select));
        // Two pictures fall short of the three that the form needs.
        choose(0, 1);
        expect(form, R.id.btn_pay_first, "作业区域图片至少3张");
        grid.performItemClick(null, 0, 0);
        choose(2);
        expect(form, R.id.btn_pay_first, "请输入作业面积");
        // An area of 0 fails before the unit price is checked. The 800 limit is checked only after
        // a valid price, so 801 gets the price message until the price is fixed.
        type(form, R.id.edit_operating_area, "0");
        expect(form, R.id.btn_pay_first, "作业面积必须大于0");
        type(form, R.id.edit_operating_area, "801");
        type(form, R.id.edit_unit_price, "0");
        expect(form, R.id.btn_pay_first, "作业单价必须大于0");
        type(form, R.id.edit_unit_price, "12.34");
        expect(form, R.id.btn_pay_first, "作业面积不能超过800亩");
        type(form, R.id.edit_operating_area, "33.3");
        // 33.3 × 12.34 = 410.922, which is shown rounded to two places as ¥410.92.
        waitUntil("the estimate", () -> "¥410.92".equals(text(form, R.id.tv_estimated_service_charge)));
        click(form, R.id.btn_pay_first);
        assertEquals("¥410.92", text(next(form), R.id.tv_total_price));
    }

    @Test
    public void firstPaymentNeedsTheRightPasswordAndTheMoney() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        String mobile = "13800000013";
        MainTabActivity main = approvedFarmer(mobile);
        click(main, R.id.issue_task_btn);
        Activity form = next(main);
        fill(form, "100", "12.5");
        click(form, R.id.btn_pay_first);
        Activity first = next(form);
        click(first, R.id.rl_first_pay_percentage);
        // Row 33 gives 33%, and 33% of 1250.00 is the 412.50 that the pay screen shows below.
        choose(33);
        click(first, R.id.issue_task_btn);
        setPassword(first, "123456");
        click(first, R.id.issue_task_btn);
        // A wrong password only toasts. The right one then fails on the empty balance and opens
        // the recharge screen.
        password("654321");
        waitForToast("支付密码错误");
        click(first, R.id.issue_task_btn);
        password("123456");
        waitForToast("余额不足，请充值");
        assertTrue(next(first) instanceof RechargeActivity);
        // pay first: too little balance → recharge dialog
        click(first, R.id.btn_pay_first);
        Activity pay = next(first);
        assertEquals("412.50", text(pay, R.id.pay_money));
        assertEquals("0.00", text(pay, R.id.account_balance_tv));
        click(pay, R.id.confirm);
        // With a balance of 0.00, the dialog's positive button leads to the recharge screen
        // instead of paying.
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(next(pay) instanceof RechargeActivity);
        // After the 1,000.00 credit, the same pay screen shows the new balance and the payment
        // goes through with the password.
        server.credit(mobile, 100000);
        click(first, R.id.btn_pay_first);
        pay = next(first);
        assertEquals("1,000.00", text(pay, R.id.account_balance_tv));
        click(pay, R.id.confirm);
        password("123456");
        waitForToast("发布任务完成");
        // 41250 of the 100000 moves to the second entry, leaving 100000 − 41250 = 58750.
        assertArrayEquals(new long[]{58750, 41250, 0}, server.balance(mobile));
        // 0 %: released at once, nothing frozen
        click(first, R.id.rl_first_pay_percentage);
        choose(0);
        // At 0% the release button opens the success screen at once, with no password dialog.
        click(first, R.id.issue_task_btn);
        assertTrue(next(first) instanceof CommitSuccessActivity);
        // The last task id is 2: the paid release and this one. The balances don't move.
        assertEquals(2, server.lastTaskId());
        assertArrayEquals(new long[]{58750, 41250, 0}, server.balance(mobile));
    }

    @Test
    public void farmerEditsARejectedTask() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        MainTabActivity main = approvedFarmer("13800000014");
        click(main, R.id.issue_task_btn);
        Activity form = next(main);
        // A unit price of 2.10 gives a 210.00 total. No percentage is chosen and no password is
        // asked before the success screen.
        fill(form, "100", "2.10");
        click(form, R.id.btn_pay_first);
        Activity first = next(form);
        click(first, R.id.issue_task_btn);
        Activity success = next(first);
        // The server rejects the task, so its detail screen offers the edit button that is waited
        // for below.
        server.rejectTask(server.lastTaskId(), "单价过低");
        click(success, R.id.to_task_center_tv);
        Activity tasks = next(success);
        ListView list = view(tasks, R.id.purse_list);
        // The footer alone already counts in getCount(), so a count above the footer count means
        // the task row has loaded.
        waitUntil("my tasks", () -> list.getCount() > list.getFooterViewsCount());
        list.performItemClick(null, 0, 0);
        Activity detail = next(tasks);
        waitUntil("the task", () -> view(detail, R.id.edit_btn).isShown());
        CacheStore.getInstance().put("city_time", System.currentTimeMillis()); // the cached areas' 30 days are over
        click(detail, R.id.edit_btn);
        Activity edit = next(detail);
        // The edit form fills from the server, so the area field is waited on before any field is
        // read.
        waitUntil("the form filled", () -> text(edit, R.id.edit_operating_area).length() > 0);
        click(edit, R.id.rl_job_address);
        Dialog areas = dialog();
        // The area dialog must still list 江苏省 after the cache time set above; it is closed without
        // a choice.
        assertNotNull(withText(areas.findViewById(R.id.province_lst), "江苏省"));
        areas.dismiss();
        assertEquals("江苏省-南京市-江宁区", text(edit, R.id.tv_job_address));
        assertTrue(((CheckBox) view(edit, R.id.type_airplane_1)).isChecked());
        assertTrue(((CheckBox) withText(view(edit, R.id.fl_attach), "提供住宿")).isChecked());
        assertEquals(4, ((AdapterView<?>) view(edit, R.id.gridView_photo)).getCount()); // 3 photos and "add"
        assertEquals("2.10", text(edit, R.id.edit_unit_price));
        // The unit price keeps its released value and can't be changed while editing.
        assertFalse(view(edit, R.id.edit_unit_price).isEnabled());
        // Cell 3 of the grid is the add cell after the three pictures. A camera photo goes there,
        // using the camera permission that approvedFarmer() granted.
        click(edit, R.id.radio_corn);
        ((AdapterView<?>) view(edit, R.id.gridView_photo)).performItemClick(null, 3, 3);
        click(dialog().findViewById(R.id.camera)); // a fourth photo, added to the three
        click(edit, R.id.btn_pay_first);
        assertEquals("修改任务成功\n审核通过后将展示在任务大厅", text(next(edit), R.id.success_tv));
        assertEquals(10, server.taskStatus(server.lastTaskId()));
        // The task detail from the server lists the picture URLs comma-separated, so four parts
        // show the new photo was saved with the three.
        String task = call(session("13800000014"), "/api/route/task/manage/task/myReleaseTaskDetailJson", "taskId", server.lastTaskId());
        assertEquals(4, JsonParser.parseString(task).getAsJsonObject().get("picUrls").getAsString().split(",").length);
    }
}
