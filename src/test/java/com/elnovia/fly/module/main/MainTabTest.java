/*
 * Checks switching tabs by radio button and by swiping the pager, the title that follows the page,
 * and the settings menu item. It also checks what the issue task button does when logged out and
 * when logged in as a user who is not an approved farmer.
 */
package com.elnovia.fly.module.main;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabTest extends AppDriver {

    /** J2: tabs by button and swipe with the title; settings item only when logged in; issue task by login state. */
    @Test
    public void tabsMenuAndIssueTask() {
        MainTabActivity main = launch();
        ViewPager pager = view(main, R.id.main_vp);
        assertEquals("任务大厅", main.getTitle().toString());
        click(main, R.id.personal_rb);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("个人中心", main.getTitle().toString());
        // Logged out, the personal tab has no options menu items.
        assertEquals(0, shadowOf(main).getOptionsMenu().size());
        pager.setCurrentItem(0);
        settle(100);
        assertTrue(((RadioButton) view(main, R.id.task_rb)).isChecked());
        assertEquals("任务大厅", main.getTitle().toString());
        click(main, R.id.issue_task_btn);
        assertTrue(next(main) instanceof LoginActivity);

        // This mobile is logged in but not approved, so issuing a task only shows a dialog.
        main = login("13800000011");
        click(main, R.id.issue_task_btn);
        assertEquals("只有审核通过的农户可以发布任务",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();
        click(main, R.id.personal_rb);
        shadowOf(main).clickMenuItem(0);
        assertTrue(next(main) instanceof SettingActivity);
    }
}
