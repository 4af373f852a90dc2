/*
 * Robolectric tests of the task hall on the main tab. Each test first builds its data on the test
 * server through the HallDriver helpers, and only then launches the activity, so the first load
 * already sees that data. The tests cover paging, pull-to-refresh, the status and area filters,
 * the type dialog, and expiry of the cached area list. The counts show pages of 10 rows: 12 tasks
 * load as 10, and then 12 after scrolling.
 */
package com.elnovia.fly.module.main;

import android.app.Dialog;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.util.CacheStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskCenterTest extends HallDriver {

    /**
     * Each value is a province-city-district string passed to release. A task released in PK shows
     * in the hall as "浦口区小麦植保作业100亩", which the taps and waits below rely on.
     */
    static final String JN = "江苏省-南京市-江宁区", PK = "江苏省-南京市-浦口区";

    @Test
    public void hallPagesRefreshesAndOpensATask() {
        String farmer = farmer("13900000001");
        // Eleven tasks in JN plus one in PK make 12. The first page holds 10, and scrolling to the
        // end must append the remaining 2.
        for (int i = 0; i < 11; i++) {
            release(farmer, JN);
        }
        release(farmer, PK);
        MainTabActivity main = launch();
        ListView list = view(main, R.id.task_list);
        waitUntil("page 1", () -> rows(list) == 10);
        toEnd(list);
        waitUntil("page 2", () -> rows(list) == 12);
        // The list goes back to the top and settles before the pull. The refresh must replace the
        // list with a single page of 10 rather than append to it.
        list.setSelection(0);
        settle(200);
        pull(view(main, R.id.task_swipe));
        waitUntil("page 1 again", () -> rows(list) == 10);
        // The PK task was released last. It must be on the refreshed first page for this tap to
        // find it.
        tapRow(list, "浦口区小麦植保作业100亩");
        TaskDetailActivity detail = next(main);
        assertEquals("浦口区小麦植保作业100亩", text(detail, R.id.task_title));
    }

    @Test
    public void pagingEndsOnAShortOrEmptyPage() {
        String farmer = farmer("13900000001");
        // Exactly 10 tasks fill page 1 with nothing to spare. So the "no more" footer must not
        // show until a scroll loads an empty second page.
        for (int i = 0; i < 10; i++) {
            release(farmer, JN);
        }
        MainTabActivity main = launch();
        ListView list = view(main, R.id.task_list);
        waitUntil("page 1", () -> rows(list) == 10);
        assertNull(withText(list, "没有更多了"));
        toEnd(list);
        waitUntil("the end", () -> withText(list, "没有更多了") != null);
        // Tasks released after the end was reached must not appear on further scrolling. The row
        // count stays at 10.
        for (int i = 0; i < 3; i++) {
            release(farmer, JN);
        }
        toEnd(list);
        settle(300);
        assertEquals(10, rows(list));
    }

    @Test
    public void filtersSendStatusAndArea() {
        String farmer = farmer("13900000001");
        release(farmer, JN);
        // Four tasks in all: two in JN, one of them with enrollment closed, and two in PK. The
        // first PK id is kept so it can be closed later.
        server.closeEnrollment(release(farmer, JN));
        long pk = release(farmer, PK);
        release(farmer, PK);
        MainTabActivity main = launch();
        ListView list = view(main, R.id.task_list);
        waitUntil("tasks", () -> rows(list) == 4);

        click(main, R.id.task_head_enroll);
        // The status options sit in a popup window. Picking "待指定" leaves only the one task whose
        // enrollment is closed.
        tapRow(popupList(), "待指定");
        waitUntil("status 60", () -> rows(list) == 1);
        assertEquals("待指定", text(main, R.id.task_head_enroll));
        // After a second task is closed, picking the same status again still shows 1 row. So
        // re-choosing the current filter does not reload the list.
        server.closeEnrollment(pk);
        click(main, R.id.task_head_enroll);
        tapRow(popupList(), "待指定");
        settle(300);
        assertEquals(1, rows(list));

        // The area filter combines with the status filter that is still set. Only the closed PK
        // task matches both.
        pickArea(main, "江苏省", "南京市", "浦口区");
        assertEquals("浦口区", text(main, R.id.task_head_cop));
        waitUntil("status 60 in 浦口区", () -> withText(list, "浦口区小麦植保作业100亩") != null);
        assertEquals(1, rows(list));
        // The default header clears both filters and restores both header labels to "全部" and
        // "作业地区".
        click(main, R.id.task_head_default);
        waitUntil("all", () -> rows(list) == 4);
        assertEquals("全部", text(main, R.id.task_head_enroll));
        assertEquals("作业地区", text(main, R.id.task_head_cop));

        pickArea(main, "江苏省", "南京市", "浦口区");
        waitUntil("浦口区", () -> rows(list) == 2);
        click(main, R.id.task_head_cop);
        // The "作业地区" row at the top of the province list removes the area filter.
        tapRow(dialog().findViewById(R.id.province_lst), "作业地区");
        waitUntil("any area", () -> rows(list) == 4);
        assertEquals("作业地区", text(main, R.id.task_head_cop));

        // In the type dialog, one icon only shows a "coming soon" toast and leaves the dialog
        // open. The other icon closes the dialog.
        click(main, R.id.task_head_type_iv);
        Dialog type = dialog();
        assertTrue(type.isShowing());
        click(type.findViewById(R.id.icon_hangpai_linear));
        assertEquals("敬请期待", toast());
        click(type.findViewById(R.id.icon_zhibao_linear));
        assertFalse(type.isShowing());
    }

    @Test
    public void areasAreCachedUntilTheirTimeRunsOut() {
        // A cached area model is seeded with a placeholder row and one old province. The first
        // launch must list that province straight from the cache.
        CityModel old = new CityModel();
        old.rows.add(new CityModel.ProvinceBean(-100, "作业地区"));
        old.rows.add(new CityModel.ProvinceBean(9, "旧省"));
        CityModel.setCityMode(old);
        assertNotNull(withText(provinces(launch()), "旧省"));
        CacheStore.getInstance().put("city_time", System.currentTimeMillis()); // 30 days on
        MainTabActivity main = launch();
        // Once the time entry is rewritten, the next launch must fetch areas again. The "lskt"
        // cache then holds the server's 3 rows, and the old province is gone.
        waitUntil("the areas", () -> CacheStore.getInstance("lskt").get("city", CityModel.class).rows.size() == 3);
        ListView provinces = provinces(main);
        assertNotNull(withText(provinces, "江苏省"));
        assertNull(withText(provinces, "旧省"));
    }

    /**
     * Opens the area dialog and returns its province list. The dialog is left open.
     */
    private ListView provinces(MainTabActivity main) {
        click(main, R.id.task_head_cop);
        return dialog().findViewById(R.id.province_lst);
    }

    /**
     * Reads the status options from the latest popup window the app showed. That popup reuses the
     * province_lst id for its list.
     */
    private ListView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.province_lst);
    }

    /**
     * Taps province, city and district in turn. A short settle comes before each tap so the next
     * list can fill from the previous choice. names must hold exactly three entries.
     */
    private void pickArea(MainTabActivity main, String... names) {
        click(main, R.id.task_head_cop);
        Dialog d = dialog();
        int[] lists = {R.id.province_lst, R.id.city_lst, R.id.district_lst};
        for (int i = 0; i < 3; i++) {
            settle(100);
            tapRow(d.findViewById(lists[i]), names[i]);
        }
    }
}
