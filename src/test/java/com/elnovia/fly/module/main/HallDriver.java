package com.elnovia.fly.module.main;

import android.view.View;
import android.widget.ListView;

import com.elnovia.fly.AppDriver;

import java.time.LocalDate;

/** Approved tasks on the stand-in, and steps on the hall's lists. */
public abstract class HallDriver extends AppDriver {

    /** The farmer releases a task (0 % first payment, 3 photos) at "province-city-district"; it is approved. */
    protected long release(String farmer, String address) {
        String pics = call(farmer, "/api/image/uploads", "file", IMAGE, "file", IMAGE, "file", IMAGE).replaceAll("[\\[\\]\"]", "");
        LocalDate day = LocalDate.now();
        call(farmer, "/api/route/task/manage/task/release", "enrollEndTime", date(day.plusDays(1)),
                "jobStartTime", date(day.plusDays(5)), "jobEndTime", date(day.plusDays(6)), "jobAddress", address,
                "cropType", 10, "area", "100.0", "unitPrice", 1500, "percentage", 0, "totalPrice", 150000,
                "firstPayment", 0, "uavModel", "0", "picUrls", pics, "extraIds", "");
        server.approveTask(server.lastTaskId());
        return server.lastTaskId();
    }

    /** Task rows of a list (headers and footers left out). */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end. */
    protected void toEnd(ListView list) {
        list.setSelection(rows(list));
        settle(200);
        list.scrollListBy(list.getHeight());
        settle(200);
    }

    /** Taps the shown row of the list (an item of a popup list too) that holds the text. */
    protected void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, text) != null) {
                if (!row.performClick()) {
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                }
                settle(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String date(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }
}
