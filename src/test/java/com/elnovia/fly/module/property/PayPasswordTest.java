/*
 * Exercises the wallet's pay-password screen. The first visit sets a password, and later visits
 * reset it behind an SMS code. passwordScreen opens the screen from the wallet entry, and enter
 * fills both fields and submits. The tests read each outcome from the toast, the screen title and
 * whether the screen finishes. They cover set then reset, the local checks (six digits, matching
 * entries, a code typed and a code requested first) and a backend restart while the screen is
 * open.
 */
package com.elnovia.fly.module.property;

import android.app.Activity;
import android.view.View;

import com.elnovia.fly.R;
import com.elnovia.fly.host.BackendServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayPasswordTest extends WalletDriver {

    /**
     * The screen's title and fields depend on whether the user already has a password, so tests
     * open it fresh after each change.
     */
    private Activity passwordScreen(PersonalAssetsActivity wallet) {
        click(wallet, R.id.property_setpass_relative);
        return next(wallet);
    }

    /**
     * Nothing here waits, so each caller must read the toast or wait for the outcome itself.
     */
    private void enter(Activity screen, String password, String confirm) {
        type(screen, R.id.set_pass_et, password);
        type(screen, R.id.set_pass_et1, confirm);
        click(screen, R.id.set_pass_btn);
    }

    @Test
    public void setsThenModifiesWithTheSmsCode() {
        PersonalAssetsActivity wallet = wallet(0);
        Activity set = passwordScreen(wallet);
        assertEquals("设置支付密码", set.getTitle().toString());
        enter(set, "123456", "123456");
        waitForToast("设置成功");
        assertTrue(set.isFinishing());

        // Only a freshly opened wallet refetches the account, which switches its label to reset
        // mode.
        wallet.finish();
        wallet = openWallet();
        // The lambda below needs an effectively final variable, and wallet was just reassigned.
        PersonalAssetsActivity reopened = wallet;
        waitUntil("hasTradePwd", () -> "重置支付密码".equals(text(reopened, R.id.set_pass_tv)));
        Activity reset = passwordScreen(wallet);
        assertEquals("重置支付密码", reset.getTitle().toString());
        assertEquals(View.VISIBLE, view(reset, R.id.verify_code_rl).getVisibility());
        click(reset, R.id.get_verify_code_tv);
        waitForToast("验证码已发送");
        // The code is read from what the backend sent to MOBILE.
        type(reset, R.id.verify_code_et, server.lastSmsCode(MOBILE));
        enter(reset, "654321", "654321");
        waitForToast("设置成功");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void checksFormatMismatchAndCode() {
        PersonalAssetsActivity wallet = wallet(0);
        Activity set = passwordScreen(wallet);
        // Each input breaks the six-digit rule: empty, five digits, a letter, or seven digits. The
        // input doubles as the assertion message.
        for (String wrong : new String[]{"", "12345", "12345a", "1234567"}) {
            enter(set, wrong, wrong);
            assertEquals(wrong, "请输入六位数字密码", toast());
        }
        enter(set, "123456", "123457");
        assertEquals("两次输入的密码不相同", toast());
        enter(set, "123456", "123456");
        waitForToast("设置成功");

        wallet.finish();
        PersonalAssetsActivity reopened = openWallet();
        waitUntil("hasTradePwd", () -> "重置支付密码".equals(text(reopened, R.id.set_pass_tv)));
        Activity reset = passwordScreen(reopened);
        enter(reset, "654321", "654321");
        assertEquals("请输入验证码", toast());
        // A typed code is not enough. The screen rejects it because none was requested, and it
        // stays open.
        type(reset, R.id.verify_code_et, "0000");
        enter(reset, "654321", "654321");
        waitForToast("请先获取验证码");
        assertFalse(reset.isFinishing());
    }

    /** The session ran out while the fields were empty; logging in again does not submit them unchecked. */
    @Test
    public void reLoginChecksTheFieldsBeforeResubmitting() {
        Activity set = passwordScreen(wallet(0));
        // A new backend holds none of the old sessions, so the app must log in again while the
        // password screen is still showing with empty fields.
        server.stop();
        server = BackendServer.startAndPoint();
        login(MOBILE);
        waitForToast("请输入六位数字密码");
        assertFalse(set.isFinishing());
    }
}
