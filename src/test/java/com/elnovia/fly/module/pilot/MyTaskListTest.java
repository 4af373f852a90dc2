/*
 * Tests the my-tasks list for a farmer and for a pilot. Tab labels mark the selected tab with "*".
 * Row counts subtract one extra entry in the list. The tests cover paging of 20 by lastId, and the
 * empty and failed states with their reload button.
 */
package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.model.TaskModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class MyTaskListTest extends TaskDriver {

    @Test
    public void farmerAndPilotSeeTheirTasksByTab() {
        String f = farmer("13900000001", 0);
        // Three tasks: one left in review, one approved, and one that a pilot with a deposit
        // enrolls in before enrollment is closed. So "全部" lists 3 and "审核中" lists 1.
        long review = release(f, 0);
        server.approveTask(release(f, 0));
        long waiting = release(f, 0);
        enrollAndClose(waiting, pilotWithDeposit("13900000002"));
        MyTaskListActivity list = myTasks("13900000001");
        assertEquals("全部* 审核中 待指定 待付款", tabs(list));
        assertEquals(3, rows(list).getCount() - 1);
        tab(list, 1);
        assertEquals("全部 审核中* 待指定 待付款", tabs(list));
        assertEquals(1, rows(list).getCount() - 1);
        // row finds the row for that task id. The detail must show the in-review status and the
        // same id.
        click(row(list, review));
        Activity detail = next(list);
        waitUntil("detail", () -> "审核中".equals(text(detail, R.id.status_text)));
        assertEquals(String.valueOf(review), text(detail, R.id.task_id));

        MyTaskListActivity mine = myTasks("13900000002");
        // The pilot's first tab is empty. Tab 2 lists the one task the pilot enrolled in.
        assertEquals("指定给我* 待收款 我已报名的", tabs(mine));
        assertNotNull(withText(view(mine, R.id.list_empty), "暂无数据"));
        tab(mine, 2);
        assertEquals(waiting, ((TaskModel) rows(mine).getItemAtPosition(0)).getId());
        assertEquals(1, rows(mine).getCount() - 1);
        assertFalse(view(mine, R.id.list_empty).isShown());
    }

    @Test
    public void pagesByLastIdAndShowsEmptyAndFailedStates() {
        String f = farmer("13900000001", 0);
        // Twenty-one tasks make a full first page of 20. Selecting row 19 must load the 21st.
        for (int i = 0; i < 21; i++) {
            release(f, 0);
        }
        MyTaskListActivity list = myTasks("13900000001");
        ListView rows = rows(list);
        assertEquals(20, rows.getCount() - 1);
        rows.setSelection(19);
        waitUntil("next page", () -> rows.getCount() - 1 == 21);
        for (int i = 0; i < 21; i++) {
            // Position i holds id 21 − i, so the ids fall from 21 to 1 across the page boundary.
            assertEquals(21 - i, ((TaskModel) rows.getItemAtPosition(i)).getId());
        }
        tab(list, 2);
        View empty = view(list, R.id.list_empty);
        assertNotNull(withText(empty, "暂无数据"));
        assertEquals(0, rows.getCount() - 1);
        // With the server stopped, the next tab shows the failed state. Tapping reload fails
        // again.
        server.stop();
        tab(list, 3);
        waitUntil("failed", () -> withText(empty, "加载失败") != null);
        click(withText(empty, "重新加载"));
        waitUntil("failed again", () -> withText(empty, "加载失败") != null);
    }
}
