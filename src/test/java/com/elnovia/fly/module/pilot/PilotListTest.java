/*
 * Drives the farmer's pilot-selection flow against the test backend. TaskDriver helpers release
 * and enroll tasks, then the farmer's my-task list opens the enrolled-pilots screen, a pilot's
 * detail and its assign action. The first test checks that the assignment reaches the server and
 * that the result travels back to mark the pilot row and reload the task list. The second checks
 * paging by ten, the last-page toast, the assign button hidden while enrollment is still open, and
 * the empty state.
 */
package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovia.fly.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class PilotListTest extends TaskDriver {

    @Test
    public void farmerOpensTheEnrolledPilotsAndAssignsOne() {
        // Zero balance is enough here, because release with 0 percent asks for no first payment.
        String f = farmer("13900000001", 0);
        long t = release(f, 0);
        enrollAndClose(t, pilotWithDeposit("13900000002"), pilotWithDeposit("13900000003"));
        MyTaskListActivity list = myTasks("13900000001");
        click(row(list, t).findViewById(R.id.service_time_tv));
        Activity pilots = next(list);
        ListView l = view(pilots, R.id.pilot_list);
        // The list holds one row beyond the pilots, so the count minus one is the pilot count; the
        // paging test relies on the same offset.
        waitUntil("pilots", () -> l.getCount() - 1 == 2);
        // Rows follow enrollment order, so the pilot enrolled first fills row 0.
        assertEquals("张飞2", ((TextView) l.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        // Row 1 is the second enrollee, whose detail must show the 13900000003 phone.
        l.performItemClick(l.getChildAt(1), 1, 1);
        Activity detail = next(pilots);
        waitUntil("cert", () -> "张飞3".equals(text(detail, R.id.name_tv)));
        assertEquals("13900000003", text(detail, R.id.phone_tv));
        assertEquals("江苏省-南京市-江宁区", text(detail, R.id.area_tv));
        click(detail, R.id.assign_pilot_btn);
        waitForToast("指定成功");
        assertEquals(40, server.taskStatus(t));
        // The detail's result has to reach the pilots screen before that screen marks row 1 and
        // hides row 0's label.
        result(detail, pilots);
        waitUntil("marked", () -> withText(l.getChildAt(1), "已指定") != null);
        assertFalse(l.getChildAt(0).findViewById(R.id.layer_tv).isShown());
        waitUntil("my tasks reloaded", () -> "已指定".equals(
                ((TextView) row(list, t).findViewById(R.id.status_tv)).getText().toString()));
    }

    @Test
    public void pilotsPageByTenAndEmptyShowsNoData() {
        String f = farmer("13900000001", 0);
        long open = release(f, 0);
        server.approveTask(open);
        // Mobiles run from "139000001"+10 to "139000001"+20, which gives 11 distinct numbers.
        // Enrollment stays open because closeEnrollment is never called.
        for (int i = 0; i < 11; i++) {
            call(pilotWithDeposit("139000001" + (10 + i)), "/api/route/task/manage/enroll/enrollJson", "taskId", open);
        }
        long none = release(f, 0);
        enrollAndClose(none);
        MyTaskListActivity list = myTasks("13900000001");
        click(row(list, open).findViewById(R.id.service_time_tv));
        Activity pilots = next(list);
        ListView l = view(pilots, R.id.pilot_list);
        waitUntil("first page", () -> l.getCount() - 1 == 10);
        // Selecting index 9, the last row of the first page, loads page two, which adds the single
        // remaining pilot.
        l.setSelection(9);
        waitUntil("second page", () -> l.getCount() - 1 == 11);
        // Selecting past the 11th pilot finds no third page.
        l.setSelection(10);
        waitForToast("已经是最后一页");
        l.performItemClick(l.getChildAt(0), 0, 0);
        Activity detail = next(pilots);
        waitUntil("cert", () -> text(detail, R.id.name_tv).length() > 0);
        // The task's enrollment was never closed, so its pilot detail offers no assign button.
        assertFalse(view(detail, R.id.assign_pilot_btn).isShown());

        // The second task closed with no enrollees, so its list shows only the empty view.
        click(row(list, none).findViewById(R.id.assign_pilot_btn));
        Activity empty = next(list);
        waitUntil("no data", () -> withText(view(empty, R.id.list_empty), "暂无数据") != null);
    }
}
