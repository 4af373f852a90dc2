/*
 * Drives the message center from its empty state through a first page, a refresh and a second
 * page. Each credit on the server adds one message reading "充值X.00元已到账". The counts show pages of
 * 20 rows, and rows subtracts footers so the counts cover messages only.
 */
package com.elnovia.fly.module.messagecenter;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.model.MessageItemInfo;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class MessageCenterTest extends AppDriver {

    @Test
    public void listsPagesAndRefreshesTheUsersMessages() throws Exception {
        String mobile = "13800000023";
        MainTabActivity main = login(mobile);
        click(main, R.id.message_rl);
        MessageCenterActivity center = next(main);
        View empty = view(center, R.id.evl_empty_view);
        waitUntil("the empty view", empty::isShown);
        assertNotNull(withText(empty, "暂无数据"));

        // Credits of i × 100 give messages for 1.00 up to 20.00 yuan. For example, i = 1 gives
        // "充值1.00元已到账".
        for (int i = 1; i <= 20; i++) {
            server.credit(mobile, i * 100);
        }
        pull((SwipeRefreshLayout) view(center, R.id.msrl_refresh));
        ListView list = view(center, R.id.lmlv_list);
        waitUntil("the first page", () -> rows(list) == 20);
        // With exactly 20 messages on the server, selecting the last row and settling must leave
        // 20 rows.
        list.setSelection(19);
        settle(500);
        assertEquals(20, rows(list));
        assertFalse(empty.isShown());

        for (int i = 21; i <= 25; i++) {
            server.credit(mobile, i * 100);
        }
        list.setSelection(0);
        pull((SwipeRefreshLayout) view(center, R.id.msrl_refresh));
        long t = SystemClock.uptimeMillis(); // the user drags the list while the refresh loads
        // A touch-down and a 200 px drag arrive while the refresh loads. The list must still end
        // on a fresh first page of 20.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        waitUntil("the first page again", () -> rows(list) == 20);
        // Messages come newest first: position 0 holds the 25.00 credit, and position 24 the 1.00
        // credit.
        assertEquals("充值25.00元已到账", item(list, 0).getContent());
        list.setSelection(19);
        waitUntil("the next page", () -> rows(list) == 25);
        assertEquals("充值1.00元已到账", item(list, 24).getContent());
        list.setSelection(24);
        settle(500);
        assertEquals(25, rows(list));
    }

    /**
     * Leaves out footer views such as the loading footer, so only message rows are counted.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static MessageItemInfo item(ListView list, int position) {
        return (MessageItemInfo) list.getAdapter().getItem(position);
    }
}
