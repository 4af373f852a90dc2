/*
 * Checks a first launch from the splash screen. The test handles the phone-state permission
 * prompt, then the welcome pager and the start button on its last page, and the step into the main
 * tabs. It then checks that a second splash in the same run skips the welcome pages. It does not
 * set the first-login flag the way AppDriver.launch does, so the welcome pages appear.
 */
package com.elnovia.fly;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppDriver {

    private Activity splash() {
        return Robolectric.buildActivity(StartUpActivity.class).setup().visible().get();
    }

    /** J1: a denied phone-state permission only toasts; welcome pages, start on the last one, later launches skip them. */
    @Test
    public void firstLaunchShowsTheWelcomePagesOnce() {
        Activity splash = splash();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"}, asked.requestedPermissions);
        // Hands the denied result to the activity's callback, as the system would after the
        // prompt.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限获取失败", toast());

        Activity welcome = next(splash);
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = view(welcome, R.id.viewPager);
        ViewGroup startArea = view(welcome, R.id.viewGroup);
        assertEquals(4, pager.getAdapter().getCount());
        // Going back and forth between the last two pages checks two things. The start area
        // appears only on page 3, the last of 4, and it holds one child, not two, after a return.
        for (int page : new int[]{1, 2, 3, 2, 3}) {
            pager.setCurrentItem(page);
            settle(50);
            assertEquals("page " + page, page == 3 ? 1 : 0, startArea.getChildCount());
        }
        click(startArea.getChildAt(0));
        assertTrue(next(welcome) instanceof MainTabActivity);
        assertTrue(welcome.isFinishing());

        // The welcome pages were completed above, so this fresh splash must lead straight to the
        // main tabs.
        assertTrue(next(splash()) instanceof MainTabActivity);
    }
}
