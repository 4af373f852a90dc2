package com.elnovia.fly.module.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnovia.fly.R;
import com.elnovia.fly.module.main.HallDriver;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;

import static com.elvaren.android.imageindicator.R.drawable.image_indicator_dot;
import static com.elvaren.android.imageindicator.R.drawable.image_indicator_dot_focus;
import static com.elvaren.android.imageindicator.R.id.image_indicater_layout;
import static com.elvaren.android.imageindicator.R.id.view_pager;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishes a farmer's task through HallDriver's release and opens it from the hall list. It then
 * taps into the first entry of its photo album and checks the browse screen. The pager and the dot
 * row must agree in count, the photo must really load, and the focused dot must follow the page.
 */
public class BrowseImageTest extends HallDriver {

    @Test
    public void aTasksPhotosInAPagerWithDots() {
        release(farmer("13900000001"), "江苏省-南京市-江宁区");
        MainTabActivity main = launch();
        ListView list = view(main, R.id.task_list);
        waitUntil("the hall", () -> rows(list) == 1);
        tapRow(list, "江宁区小麦植保作业100亩");
        Activity detail = next(main);
        ViewGroup album = view(detail, R.id.photo_album);
        waitUntil("photos", () -> album.getChildCount() > 0);
        click(((ViewGroup) album.getChildAt(0)).getChildAt(1));

        Activity browse = next(detail);
        ViewPager pager = view(browse, view_pager);
        ViewGroup dots = view(browse, image_indicater_layout);
        // Both counts are checked so that the test proves one dot per pager page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // A decoded 4-pixel-wide bitmap matches AppDriver's IMAGE, so a placeholder drawable does
        // not end the wait.
        waitUntil("a photo", () -> {
            Drawable photo = ((ImageView) pager.getChildAt(0)).getDrawable();
            return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getWidth() == 4;
        });
        assertEquals(image_indicator_dot_focus, dot(dots, 0));
        // The page change reaches updateIndicator through the pager's listener. Settling lets the
        // main looper run it before the drawables are read.
        pager.setCurrentItem(2);
        settle(100);
        assertEquals(image_indicator_dot, dot(dots, 0));
        assertEquals(image_indicator_dot_focus, dot(dots, 2));
    }

    /**
     * Robolectric's shadow records which resource id a drawable was created from. This compares
     * that id, not pixels.
     */
    private static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }
}
