package com.elnovia.fly.module.farmer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the farmer's screens shared by their tests. */
abstract class FarmerDriver extends AppDriver {

    /** Writes image files into the device's pictures folder, where the gallery finds them. */
    void pictures(String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(IMAGE);
            }
        }
    }

    /** Taps a photo view, then the photo dialog's entry (camera or gallery). */
    void photo(Activity screen, int photoView, int entry) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen, photoView);
        click(dialog().findViewById(entry));
    }

    /** Taps the given rows of the latest list dialog (gallery, wheel), then its confirm button if it has one. */
    void choose(int... rows) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int row : rows) {
            shadowOf(list).clickOnItem(row);
        }
        if (list.isShowing()) {
            list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle(100);
    }

    /** Logs in, certifies with three camera photos, is approved and starts the app again: an approved farmer. */
    MainTabActivity approvedFarmer(String mobile) {
        MainTabActivity main = login(mobile);
        click(main, R.id.visitor_farmer_authentication_rl);
        Activity cert = next(main);
        for (int view : new int[]{R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img}) {
            photo(cert, view, R.id.camera);
        }
        click(cert, R.id.commit_btn);
        click(cert, R.id.confirm_btn);
        next(cert);
        server.approveFarmer(mobile);
        MainTabActivity again = launch();
        waitUntil("an approved farmer", () -> PersonalCenterFragment.currentUser.getQualificationState() == 2);
        return again;
    }

    /** Sets the trade password on the set-password screen that the given screen opened. */
    void setPassword(Activity from, String digits) {
        Activity set = next(from);
        type(set, R.id.set_pass_et, digits);
        type(set, R.id.set_pass_et1, digits);
        click(set, R.id.set_pass_btn);
        waitUntil("the password set", set::isFinishing);
    }

    /** Types the trade password into the latest password dialog and confirms. */
    void password(String digits) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0)).setText(digits);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Picks a date some days from today in the date dialog of a form row. */
    void date(Activity form, int row, int days) {
        click(form, row);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Taps a row of a list in the latest dialog. */
    void row(int list, int row) {
        AdapterView<?> view = dialog().findViewById(list);
        view.performItemClick(null, row, row);
        settle(50);
    }

    /**
     * Fills the release form of an approved farmer: wheat, 江苏省-南京市-江宁区, aircraft type 1, the extra
     * service 提供住宿, three photos, area and price.
     */
    void fill(Activity form, String area, String price) {
        date(form, R.id.rl_enroll_end_time, 1);
        date(form, R.id.rl_start_time, 5);
        date(form, R.id.rl_end_time, 6);
        click(form, R.id.radio_wheat);
        click(form, R.id.rl_job_address);
        row(R.id.province_lst, 1); // after the task tab's 作业地区 row
        row(R.id.city_lst, 0);
        row(R.id.district_lst, 0);
        click(form, R.id.switch_has_offer_airplane);
        click(form, R.id.type_airplane_1);
        click(withText(view(form, R.id.fl_attach), "提供住宿"));
        AdapterView<?> grid = view(form, R.id.gridView_photo);
        grid.performItemClick(null, 0, 0);
        click(dialog().findViewById(R.id.photo_select));
        choose(0, 1, 2);
        type(form, R.id.edit_operating_area, area);
        type(form, R.id.edit_unit_price, price);
        waitUntil("the estimate", () -> text(form, R.id.tv_estimated_service_charge).startsWith("¥"));
    }
}
