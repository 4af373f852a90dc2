/*
 * Walks one user through the personal info screen: a new avatar from the camera, another from the
 * gallery, then a new nickname. Each change is checked on the info screen and again in the main
 * tab's user center. The width helper tells the avatars apart by bitmap width: 64 for the camera
 * picture, 40 for the gallery file.
 */
package com.elnovia.fly.module.me;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalInfoTest extends AppDriver {

    @Test
    public void newAvatarFromCameraAndGalleryAndNewNickname() throws Exception {
        MainTabActivity main = login("13800000022");
        click(main, R.id.personal_info_rl);
        PersonalInfoActivity info = next(main);
        waitUntil("the info", () -> "13800000022".equals(text(info, R.id.my_profile_phone)));
        // Before any nickname is set, the name shows the phone with its middle four digits masked.
        assertEquals("138****0022", text(info, R.id.my_profile_name));

        // Camera (64 px placeholder), once the user allows the camera.
        click(info, R.id.my_profile_relative);
        click(withText(dialog().getWindow().getDecorView(), "拍照"));
        // The permission result is delivered straight to the activity. 0 in the results is
        // PackageManager.PERMISSION_GRANTED.
        info.onRequestPermissionsResult(258, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        waitForToast("修改成功");
        waitUntil("the new avatar", () -> width(view(info, R.id.my_profile_photo)) == 64);
        waitUntil("the uploaded avatar in the center", () -> width(view(main, R.id.head_img)) == 64);

        // Gallery: the one picture in the pictures folder (40 px).
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures folder may not exist yet in the test environment, so it is created
        // first.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "field.png"))) {
            // The file is 40 px wide, so its avatar can be told apart from the 64 px camera one.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.my_profile_relative);
        click(withText(dialog().getWindow().getDecorView(), "从相册选择"));
        // Item 0 is the only picture in the folder.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        waitUntil("the picked avatar", () -> width(view(info, R.id.my_profile_photo)) == 40);
        waitUntil("the uploaded pick in the center", () -> width(view(main, R.id.head_img)) == 40);

        // Nickname: empty and over 10 characters refused, spaces trimmed.
        click(info, R.id.my_profile_name_relative);
        MyFixNameActivity fix = next(info);
        assertEquals("138****0022", text(fix, R.id.my_profile_name_et));
        // A name of spaces alone is refused as empty. Menu item 0 saves the name.
        type(fix, R.id.my_profile_name_et, "   ");
        shadowOf(fix).clickMenuItem(0);
        assertEquals("请输入您的昵称", toast());
        // Eleven characters is one over the limit of 10.
        type(fix, R.id.my_profile_name_et, "12345678901");
        shadowOf(fix).clickMenuItem(0);
        assertEquals("昵称长度不超过10位", toast());
        // The spaces around the name are trimmed before saving. The center shows the saved name
        // after the "昵称：" prefix.
        type(fix, R.id.my_profile_name_et, "  小飞侠  ");
        shadowOf(fix).clickMenuItem(0);
        waitUntil("saved", fix::isFinishing);
        waitUntil("the name in the center", () -> "昵称：小飞侠".equals(text(main, R.id.nick_name_tv)));
        waitUntil("the name in the info", () -> "小飞侠".equals(text(info, R.id.my_profile_name)));
    }

    /**
     * Returns 0 while the view has no bitmap drawable, so the waits above keep polling until the
     * new picture arrives.
     */
    private static int width(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }
}
