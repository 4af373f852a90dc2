package com.elnovia.fly.util;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Sets a refresh spinner through post(), so it also shows when called before the first layout.
 */
public class RefreshUtil {

    public static void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
            }
        });
    }
}
