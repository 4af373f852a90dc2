package com.elnovia.fly.module.farmer;

import android.app.Activity;
import android.os.Environment;

import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class FarmerAuthenticationTest extends FarmerDriver {

    @Test
    public void visitorCertifiesAsFarmer() throws Exception {
        pictures("a.jpg", "b.jpg", "c.jpg");
        String mobile = "13800000010";
        MainTabActivity main = login(mobile);
        click(main, R.id.visitor_farmer_authentication_rl);
        Activity cert = next(main);
        photo(cert, R.id.id_front_photo_img, R.id.photo_select);
        choose(0);
        photo(cert, R.id.id_back_photo_img, R.id.photo_select);
        choose(1);
        click(cert, R.id.commit_btn);
        // With only the front and back photos chosen, the commit is refused with the hand-held
        // photo toast.
        assertEquals("请选择手持正面照片", toast());
        photo(cert, R.id.id_front_photo_hand_img, R.id.camera);
        click(cert, R.id.commit_btn);
        // With all three photos set, the commit switches the same screen to its confirm state, and
        // back_edit returns it to the form.
        assertEquals("请确认信息", text(cert, R.id.page_title));
        click(cert, R.id.back_edit);
        assertEquals("提交农户认证资料", text(cert, R.id.page_title));
        click(cert, R.id.commit_btn);
        click(cert, R.id.confirm_btn);
        Activity success = next(cert);
        assertEquals("农户信息提交成功\n审核通过可以发布任务", text(success, R.id.success_tv));
        click(success, R.id.pilot_check_rate_bt);
        // The role text on the main tabs changes only after the app reloads the user, hence the
        // wait.
        waitUntil("a pending farmer", () -> "资格：农户(审核中)".equals(text(main, R.id.role_tv)));
        assertEquals("审核中", status(detail(main)));
        server.rejectFarmer(mobile, "照片模糊");
        // Opened again after the rejection, because a detail opened earlier would still show the
        // old status.
        Activity detail = detail(main);
        assertEquals("审核失败\n失败原因：照片模糊", status(detail));
        click(detail, R.id.edit_btn);
        photo(detail, R.id.id_back_photo_img, R.id.photo_select);
        choose(2);
        click(detail, R.id.commit_btn);
        // the picked file is gone: its upload fails once and nothing is submitted
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "c.jpg").delete();
        // failsOnce checks for exactly one new toast and no next screen, so one failed upload must
        // not cascade into several messages.
        failsOnce(detail, R.id.confirm_btn);
        // The same confirm then succeeds once the file is back, without picking the photo again.
        pictures("c.jpg");
        click(detail, R.id.confirm_btn);
        String done = "农户信息提交成功\n审核通过可以发布任务";
        assertEquals(done, text(next(detail), R.id.success_tv));
        // back from the success screen, one more photo changed and confirmed: a fresh round of uploads
        click(detail, R.id.back_edit);
        photo(detail, R.id.id_front_photo_img, R.id.camera);
        click(detail, R.id.commit_btn);
        click(detail, R.id.confirm_btn);
        assertEquals(done, text(next(detail), R.id.success_tv));
        assertEquals("审核中", status(detail(main)));
        server.approveFarmer(mobile);
        assertEquals("农户认证通过", status(detail(main)));
    }

    /** Opens the farmer entry of the personal center, the certification detail. */
    private Activity detail(MainTabActivity main) {
        click(main, R.id.farmer_authentication_rl);
        Activity detail = next(main);
        // The status comes from the backend, so the detail counts as ready only once the status
        // text is not empty.
        waitUntil("the certification", () -> status(detail).length() > 0);
        return detail;
    }

    private String status(Activity detail) {
        return text(detail, R.id.farmer_authentic_status_tv);
    }
}
