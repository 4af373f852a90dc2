/*
 * Checks the personal center tab logged out and logged in, and how certifying as a farmer changes
 * its layout and rights. assertOpens() reads the next queued start from the shadow activity and
 * compares its class name, so each tap is checked right after it. The farmer test certifies by
 * picking one gallery picture for each of the three ID photos. It then approves the farmer on the
 * server and pulls to refresh.
 */
package com.elnovia.fly.module.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.farmer.ReleaseTaskActivity;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.module.me.PersonalInfoActivity;
import com.elnovia.fly.module.messagecenter.MessageCenterActivity;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.module.pilot.EnlistTrainActivity;
import com.elnovia.fly.module.pilot.MyTaskListActivity;
import com.elnovia.fly.module.pilot.PilotAuthenticationActivity;
import com.elnovia.fly.module.property.PersonalAssetsActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppDriver {

    private void assertOpens(Activity from, Class<?> screen) {
        // getNextStartedActivity() takes the intent off Robolectric's queue, so each call sees a
        // later start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened for " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** J5: logged out → login button, visitor entries need login; logged in → nickname, 资格, entries open; service row asks for CALL_PHONE, then dials. */
    @Test
    public void showsTheUserAndOpensTheEntries() {
        MainTabActivity main = launch();
        click(main, R.id.personal_rb);
        assertTrue(view(main, R.id.login_btn).isShown());
        assertFalse(view(main, R.id.role_tv).isShown());
        click(main, R.id.visitor_training_rl);
        assertOpens(main, LoginActivity.class);
        click(main, R.id.advice_rl);
        // Without CALL_PHONE granted, the first tap only requests the permission and dials
        // nothing.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Drops any start left in the queue, so the next read is the dial intent from the second
        // tap.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.advice_rl);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());

        main = login("13800000021");
        click(main, R.id.personal_rb);
        assertEquals("昵称：138****0021", text(main, R.id.nick_name_tv));
        // A logged-in user who has not been certified is shown as a visitor.
        assertEquals("资格：游客", text(main, R.id.role_tv));
        assertFalse(view(main, R.id.login_btn).isShown());
        int[] rows = {R.id.personal_info_rl, R.id.message_rl, R.id.visitor_pilot_authentication_rl, R.id.visitor_training_rl};
        Class<?>[] screens = {PersonalInfoActivity.class, MessageCenterActivity.class, PilotAuthenticationActivity.class,
                EnlistTrainActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertOpens(main, screens[i]);
        }
    }

    /** A certified farmer gets the farmer layout; under review: no task release, no task list; approved (pull to refresh): both. */
    @Test
    public void farmerLayoutAndRightsFollowTheReview() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // One small file is enough, since gallery row 0 is picked for all three ID photos.
        Files.write(new File(pictures, "id.jpg").toPath(), new byte[]{1, 2, 3});
        MainTabActivity main = login("13800000022");
        click(main, R.id.personal_rb);
        click(main, R.id.visitor_farmer_authentication_rl);
        Activity cert = next(main);
        for (int photo : new int[]{R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img}) {
            click(cert, photo);
            click(dialog().findViewById(R.id.photo_select));
            shadowOf((AlertDialog) dialog()).clickOnItem(0);
        }
        click(cert, R.id.commit_btn);
        click(cert, R.id.confirm_btn);
        assertTrue(next(cert) instanceof CommitSuccessActivity);
        // After submitting, the role line reads farmer under review and the farmer's entries
        // appear in the container.
        waitUntil("farmer layout", () -> "资格：农户(审核中)".equals(text(main, R.id.role_tv)));
        assertNotNull(withText(view(main, R.id.container), "认证农户信息"));
        click(main, R.id.farmer_task_rl);
        assertEquals("审核未通过，无权限操作", toast());
        click(main, R.id.issue_task_btn);
        // Under review, the issue button shows a dialog instead of opening the release form.
        assertTrue(dialog().isShowing());
        dialog().dismiss();

        server.approveFarmer("13800000022");
        SwipeRefreshLayout swipe = view(main, R.id.purse_swipe);
        // The tab picks up the approval through a pull to refresh. The wait ends only once the
        // refresh has also stopped.
        pull(swipe);
        waitUntil("approved", () -> "资格：农户".equals(text(main, R.id.role_tv)) && !swipe.isRefreshing());
        click(main, R.id.farmer_task_rl);
        assertOpens(main, MyTaskListActivity.class);
        click(main, R.id.farmer_assets_rl);
        assertOpens(main, PersonalAssetsActivity.class);
        click(main, R.id.issue_task_btn);
        assertOpens(main, ReleaseTaskActivity.class);
    }
}
