/*
 * Tests the training enrollment form reached from the main tab. A filled form goes to a preview
 * and is then submitted. After that, the main tab's entry changes and reopening it shows the
 * application read-only. The second test checks that each missing field is reported in screen
 * order, and that the preview can go back to editing without any toast.
 */
package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnlistTrainTest extends AppDriver {

    /**
     * Taps the training entry on the main tab and returns the form that opens.
     */
    private EnlistTrainActivity open(MainTabActivity main) {
        click(main, R.id.visitor_training_rl);
        return next(main);
    }

    /** Taps the row of a place or level dialog. */
    private void choose(String row) {
        // Waits until the latest dialog is showing and lists the row. The row text's parent view
        // is what gets clicked.
        waitUntil("the row " + row, () -> dialog() != null && dialog().isShowing()
                && withText(dialog().getWindow().getDecorView(), row) != null);
        click((View) withText(dialog().getWindow().getDecorView(), row).getParent());
    }

    @Test
    public void enrollsInTrainingAndShowsTheApplication() {
        MainTabActivity main = login("13800000017");
        assertEquals("报名培训学校", text(main, R.id.training_tv));
        EnlistTrainActivity form = open(main);
        // The phone field is filled from the logged-in account.
        assertEquals("13800000017", text(form, R.id.phone_et));
        type(form, R.id.name_et, "李学员");
        type(form, R.id.personal_id_et, "320101199001011234");
        type(form, R.id.age_et, "22");
        click(form, R.id.area_et);
        choose("合肥肥西培训基地");
        click(form, R.id.level_tv);
        choose("机长");
        click(form, R.id.read_protocol_tv);
        Activity notes = next(form);
        assertEquals("培训须知", notes.getTitle().toString());
        // The notes page's content is a WebView placed as the first child of the content view.
        WebView page = (WebView) ((ViewGroup) notes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/sign_up.html", shadowOf(page).getLastLoadedUrl());
        // Finishing the notes returns to the form.
        notes.finish();
        click(form, R.id.is_read_protocol);
        // Commit switches the same activity to its preview title. confirm_btn then submits.
        click(form, R.id.commit_btn);
        assertEquals("学员认证信息", form.getTitle().toString());
        click(form, R.id.confirm_btn);
        waitForToast("报名培训成功");
        assertTrue(form.isFinishing());

        // After submitting, the main tab's training entry switches to the application title.
        waitUntil("the student entry", () -> "学员认证信息".equals(text(main, R.id.training_tv)));
        EnlistTrainActivity detail = open(main);
        waitUntil("the application", () -> "合肥肥西培训基地".equals(text(detail, R.id.area_et)));
        assertEquals("李学员", text(detail, R.id.name_et));
        assertEquals("机长", text(detail, R.id.level_tv));
        // Reopened after enrolling, the form shows its status and hides commit, and its fields
        // cannot be edited.
        assertTrue(view(detail, R.id.authentic_status_tv).isShown());
        assertFalse(view(detail, R.id.commit_btn).isShown());
        assertFalse(view(detail, R.id.name_et).isEnabled());
    }

    @Test
    public void checksRunInScreenOrderThenPreviewAndBackToEdit() {
        EnlistTrainActivity form = open(login("13800000018"));
        // Each refusal names the first missing item in screen order: name, ID number, age, place,
        // level, then the notes.
        expect(form, R.id.commit_btn, "请填写姓名");
        type(form, R.id.name_et, "李学员");
        expect(form, R.id.commit_btn, "请填写身份证号");
        type(form, R.id.personal_id_et, "320101199001011234");
        expect(form, R.id.commit_btn, "请填写年龄");
        type(form, R.id.age_et, "22");
        expect(form, R.id.commit_btn, "请选择培训地点");
        click(form, R.id.area_et);
        choose("南京江宁培训基地");
        expect(form, R.id.commit_btn, "请选择证照级别");
        click(form, R.id.level_tv);
        choose("驾驶员");
        expect(form, R.id.commit_btn, "请先阅读培训须知");
        click(form, R.id.is_read_protocol);

        // The toast count is taken here so the test can show that preview and back-to-edit raise
        // no toast.
        int shown = ShadowToast.shownToastCount();
        click(form, R.id.commit_btn);
        assertTrue(view(form, R.id.confirm_ll).isShown());
        assertFalse(view(form, R.id.commit_btn).isShown());
        assertFalse(view(form, R.id.name_et).isEnabled());
        assertFalse(view(form, R.id.is_read_protocol).isShown());
        assertFalse(view(form, R.id.authentic_status_tv).isShown());
        // Back-to-edit restores the form title, enables the fields again and hides the confirm
        // bar.
        click(form, R.id.back_edit);
        assertEquals("报名培训学校", form.getTitle().toString());
        assertTrue(view(form, R.id.name_et).isEnabled());
        assertFalse(view(form, R.id.confirm_ll).isShown());
        click(form, R.id.commit_btn);
        assertTrue(view(form, R.id.confirm_ll).isShown());
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
