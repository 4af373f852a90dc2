/*
 * Base for wallet tests. wallet logs MOBILE in, completes farmer certification through the three
 * photo dialogs, credits the account if asked and opens the assets screen. openWallet clicks
 * through the main screen, which wallet stores in main, so wallet must run first. setPassword and
 * payPassword drive the set-password screen and the pay-password prompt.
 */
package com.elnovia.fly.module.property;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;

import static org.robolectric.Shadows.shadowOf;

/** Brings a user to the wallet: logged in, certified as a farmer (the role that has the assets entry), credited. */
public abstract class WalletDriver extends AppDriver {

    protected static final String MOBILE = "13900000018";
    /**
     * wallet sets this, and openWallet reads it, so it stays null until wallet has run.
     */
    protected MainTabActivity main;

    protected PersonalAssetsActivity wallet(long fen) {
        main = login(MOBILE);
        click(main, R.id.visitor_farmer_authentication_rl);
        Activity cert = next(main);
        // The permission is granted before the loop, where each photo tap picks the camera option
        // in its dialog.
        shadowOf(cert.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int id : new int[]{R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img}) {
            click(cert, id);
            click(dialog().findViewById(R.id.camera));
        }
        click(cert, R.id.commit_btn);
        click(cert, R.id.confirm_btn);
        next(cert);
        // Certification completes asynchronously, so this polls the app's cached user before
        // opening the wallet.
        waitUntil("the farmer", () -> PersonalCenterFragment.currentUser.getQualificationType() == 3);
        // Zero skips the credit entirely.
        if (fen > 0) {
            server.credit(MOBILE, fen);
        }
        return openWallet();
    }

    /** Sets the pay password through the wallet's entry (set mode). */
    protected void setPassword(PersonalAssetsActivity wallet, String password) {
        click(wallet, R.id.property_setpass_relative);
        Activity set = next(wallet);
        type(set, R.id.set_pass_et, password);
        type(set, R.id.set_pass_et1, password);
        click(set, R.id.set_pass_btn);
        waitForToast("设置成功");
    }

    /** Types into the pay password prompt and confirms. */
    protected void payPassword(String password) {
        // dialog() yields the dialog shown last, and the prompt's custom view is the EditText that
        // takes the password.
        AlertDialog prompt = (AlertDialog) dialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    protected PersonalAssetsActivity openWallet() {
        click(main, R.id.farmer_assets_rl);
        PersonalAssetsActivity wallet = next(main);
        // The amount text ends in the currency unit only once the account has loaded.
        waitUntil("the account", () -> text(wallet, R.id.property_money).endsWith("元"));
        return wallet;
    }
}
