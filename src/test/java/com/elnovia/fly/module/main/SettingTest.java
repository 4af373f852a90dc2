/*
 * Drives the settings screen, opened from the personal tab's menu, and a forced update at launch.
 * The version set with setVersion on the server decides the outcome. The update check either
 * toasts up to date, or shows a red dot and a dialog with the notes. With the last argument 1, the
 * app instead opens the download and closes.
 */
package com.elnovia.fly.module.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.module.version.UpdateActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppDriver {

    /** J6: version shown, update check (up to date, then a newer one with the red dot), about us, log out. */
    @Test
    public void versionUpdateAboutAndLogout() {
        MainTabActivity main = login("13800000031");
        click(main, R.id.personal_rb);
        shadowOf(main).clickMenuItem(0);
        Activity settings = next(main);
        assertEquals("1.0", text(settings, R.id.version_number_tv));
        click(settings, R.id.update_version_rl);
        // With the server's first version, the check toasts up to date and the dot stays gone.
        waitForToast("已是最新版本");
        assertEquals(View.GONE, view(settings, R.id.red_point_img).getVisibility());
        server.setVersion("1.1", "修复问题", 0);
        shadowOf(main).clickMenuItem(0);
        // Settings is opened again after 1.1 is set, and its red dot shows once the check returns.
        settings = next(main);
        View dot = view(settings, R.id.red_point_img);
        waitUntil("red dot", () -> dot.getVisibility() == View.VISIBLE);
        click(settings, R.id.update_version_rl);
        waitUntil("update dialog", () -> dialog().isShowing() && withText(dialog().getWindow().getDecorView(), "发现新版本") != null);
        assertEquals("修复问题", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button starts a view of the download URL.
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("http://download.example/qfly.apk", shadowOf(settings).getNextStartedActivity().getDataString());

        click(settings, R.id.about_us_rl);
        assertTrue(next(settings) instanceof AboutUsActivity);
        click(settings, R.id.exit_app_rl);
        assertEquals("", ((TextView) dialog().findViewById(android.R.id.button1)).getText().toString());
        assertEquals("", ((TextView) dialog().findViewById(android.R.id.button2)).getText().toString());
        // Confirming logout opens login and finishes settings. It also clears the logged-in state
        // and the cached user, so the main tab shows its login button again.
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(next(settings) instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(QFlyApplication.getInstance().isLoggedIn());
        assertNull(PersonalCenterFragment.currentUser);
        assertTrue(view(main, R.id.login_btn).isShown());
    }

    /** A forced update opens the download and exits the app through UpdateActivity. */
    @Test
    public void forcedUpdateExitsTheApp() {
        // A last argument of 1 makes the update forced, so the main tabs close right after launch.
        server.setVersion("2.0", "", 1);
        MainTabActivity main = launch();
        waitUntil("main tabs closed", main::isFinishing);
        // The newest start comes first: the download, then the exit screen.
        assertEquals("http://download.example/qfly.apk", shadowOf(main).getNextStartedActivity().getDataString());
        Activity update = next(main);
        assertTrue(update instanceof UpdateActivity);
        waitUntil("update screen closed", update::isFinishing);
    }
}
