/*
 * Tests pilot certification. A full submission goes through preview to a status screen. A
 * rejection is then edited and resubmitted, with one failed upload on the way, and finally
 * approved. The area dialog reads the "lskt" cache, so openForm writes a gallery picture and waits
 * for that cache before opening the form. Other tests open the form with no cached areas and walk
 * the form's checks one refusal at a time.
 */
package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.util.CacheStore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PilotAuthenticationTest extends AppDriver {

    static final String MOBILE = "13800000016";
    /**
     * The five photo slots, in the order the form asks for them.
     */
    static final int[] PHOTOS = {R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img,
            R.id.AOPA_front_photo_img, R.id.AOPA_back_photo_img};

    /** Logged in, the task hall's areas cached, the visitor's pilot entry tapped. */
    private PilotAuthenticationActivity openForm(MainTabActivity main) throws Exception {
        // The public pictures folder may not exist yet, so it is created before card.jpg is
        // written.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "card.jpg").toPath(), IMAGE);
        areasCached();
        click(main, R.id.visitor_pilot_authentication_rl);
        return next(main);
    }

    /** Gallery pick of the one picture for a photo slot. */
    private void pick(Activity form, int slot) {
        // Taps the slot, then photo_select in its dialog, then the first item of the picture list.
        // The short settle lets the slot take the picture.
        click(form, slot);
        click(dialog().findViewById(R.id.photo_select));
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        settle(50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void certifiesAPilotAndEditsTheRejectedCertification() throws Exception {
        MainTabActivity main = login(MOBILE);
        PilotAuthenticationActivity form = openForm(main);
        assertEquals(MOBILE, text(form, R.id.phone_et));
        type(form, R.id.name_et, "张飞手");
        type(form, R.id.personal_id_et, "320101199001011234");
        click(form, R.id.male_rb);
        type(form, R.id.age_et, "30");
        click(form, R.id.area_et);
        ((ListView) dialog().findViewById(R.id.district_lst)).performItemClick(null, 1, 1);
        // Position 1 of the district list gives 浦口区 with the cached areas.
        assertEquals("江苏省-南京市-浦口区", text(form, R.id.area_et));
        click(form, R.id.type_1);
        click(form, R.id.type_3);
        click(form, R.id.has_experience_switch);
        click(form, R.id.work_exp_amount_rl);
        // exp_2 stands for the range the detail later shows as "1000亩-5000亩".
        click(dialog().findViewById(R.id.exp_2));
        for (int slot : PHOTOS) {
            pick(form, slot);
        }
        click(form, R.id.is_read_protocol);

        // Commit switches to a preview that shows every photo and locks the fields. Back-to-edit
        // unlocks them again.
        click(form, R.id.commit_btn);
        assertEquals("请确认信息", text(form, R.id.page_title));
        for (int slot : PHOTOS) {
            showsImage(view(form, slot));
        }
        assertFalse(view(form, R.id.name_et).isEnabled());
        assertFalse(view(form, R.id.commit_btn).isShown());
        click(form, R.id.back_edit);
        assertEquals("提交飞手认证资料", text(form, R.id.page_title));
        assertTrue(view(form, R.id.name_et).isEnabled());
        assertFalse(view(form, R.id.confirm_ll).isShown());
        click(form, R.id.commit_btn);
        click(form, R.id.confirm_btn);

        Activity success = next(form);
        assertEquals("认证飞手确认信息", success.getTitle().toString());
        assertEquals("飞手信息提交成功\n审核通过可以接任务", text(success, R.id.success_tv));
        click(success, R.id.pilot_check_rate_bt);
        Activity detail = next(success);
        waitUntil("the certification", () -> "审核中".equals(text(detail, R.id.authentication_status_tv)));
        assertEquals("张飞手", text(detail, R.id.name_tv));
        assertEquals("江苏省-南京市-浦口区", text(detail, R.id.area_tv));
        assertEquals("1000亩-5000亩", text(detail, R.id.work_exp_tv));
        assertTrue(((CheckBox) view(detail, R.id.type_3)).isChecked());
        // Once certification is submitted, the main tab shows the pilot's own entry in place of
        // the visitor one.
        waitUntil("the pilot layout", () -> main.getWindow().getDecorView().findViewById(R.id.pilot_authentication_rl) != null);

        server.rejectPilot(MOBILE, "照片不清晰");
        click(main, R.id.pilot_authentication_rl);
        Activity rejected = next(main);
        // A rejected certification shows "审核失败", and its reason on the next line.
        waitUntil("the rejection", () -> text(rejected, R.id.authentication_status_tv).equals("审核失败\n失败原因：照片不清晰"));
        click(rejected, R.id.edit_btn);
        PilotAuthenticationActivity edit = next(rejected);
        assertEquals("张飞手", text(edit, R.id.name_et));
        pick(edit, R.id.AOPA_front_photo_img);
        File lost = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        Files.write(lost.toPath(), IMAGE); // listed before card.jpg
        // The list now starts with a.jpg, so this pick takes it in place of card.jpg.
        pick(edit, R.id.AOPA_back_photo_img);
        click(edit, R.id.commit_btn);
        // the second file is gone: its upload fails once and nothing is submitted
        lost.delete();
        failsOnce(edit, R.id.confirm_btn);
        // With the file restored, confirm sends the edit and shows the edit success text.
        Files.write(lost.toPath(), IMAGE);
        click(edit, R.id.confirm_btn);
        Activity edited = next(edit);
        assertEquals("飞手信息修改成功\n审核通过可以接任务", text(edited, R.id.success_tv));

        server.approvePilot(MOBILE);
        click(edited, R.id.pilot_check_rate_bt);
        Activity approved = next(edited);
        // Approval turns the status text into "飞手认证通过".
        waitUntil("the approval", () -> "飞手认证通过".equals(text(approved, R.id.authentication_status_tv)));
        // every photo was submitted as an uploaded URL, none as a local path
        assertFalse(call(session(MOBILE), "/api/pilotCert/queryPilotCert").contains("card.jpg"));
    }

    /**
     * Counts the areas as cached only when the model holds more than one row.
     */
    private void areasCached() {
        waitUntil("the areas cached", () -> {
            CityModel city = CacheStore.getInstance("lskt").get("city", CityModel.class);
            return city != null && city.rows.size() > 1;
        });
    }

    @Test
    public void opensWithoutCachedAreas() throws Exception {
        MainTabActivity main = login(MOBILE);
        areasCached();
        // Removing the cached areas must not stop the form from opening with the phone filled in.
        CacheStore.getInstance("lskt").remove("city");
        click(main, R.id.visitor_pilot_authentication_rl);
        assertEquals(MOBILE, text(next(main), R.id.phone_et));
    }

    @Test
    public void formChecksAnswerEachMistakeInTurn() throws Exception {
        PilotAuthenticationActivity form = openForm(login(MOBILE));
        expect(form, R.id.commit_btn, "请输入姓名");
        type(form, R.id.name_et, "Tom");
        expect(form, R.id.commit_btn, "请输入汉字姓名");
        // Replaces each NUL of a 51-char array with 张, giving a 51-character name that is refused
        // as too long.
        type(form, R.id.name_et, new String(new char[51]).replace('\0', '张'));
        expect(form, R.id.commit_btn, "输入的姓名过长");
        type(form, R.id.name_et, "张飞手");
        expect(form, R.id.commit_btn, "请输入身份证号");
        type(form, R.id.personal_id_et, "3201011990010112");
        expect(form, R.id.commit_btn, "请输入正确的身份证号");
        // A 15-digit ID passes where the 16-digit one was refused, so the next refusal is about
        // gender.
        type(form, R.id.personal_id_et, "320101900101123");
        expect(form, R.id.commit_btn, "请选择性别");
        click(form, R.id.female_rb);
        expect(form, R.id.commit_btn, "请输入年龄");
        type(form, R.id.age_et, "100");
        expect(form, R.id.commit_btn, "年龄不能超过99");
        // 100 is refused and 99 accepted, so the age limit includes 99.
        type(form, R.id.age_et, "99");
        expect(form, R.id.commit_btn, "请选择可操作无人机类型");
        click(form, R.id.type_0);
        String[] photos = {"请选择身份证正面照片", "请选择身份证反面照片", "请选择手持正面照片", "请选择AOPA正面照片", "请选择AOPA反面照片"};
        for (int i = 0; i < PHOTOS.length; i++) {
            expect(form, R.id.commit_btn, photos[i]);
            pick(form, PHOTOS[i]);
        }
        expect(form, R.id.commit_btn, "请阅读培训须知");
        // After every refusal the commit button still shows, so the form never left editing.
        assertTrue(view(form, R.id.commit_btn).isShown());
    }
}
