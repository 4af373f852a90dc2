/*
 * Tests the SMS-code login screen, reached from the personal tab. requestCode() types a mobile,
 * asks for a code, waits for the sent toast and reads the code the server stored. The tests then
 * type that code or deliberately avoid it.
 */
package com.elnovia.fly.module.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppDriver {

    private Activity loginScreen(MainTabActivity main) {
        click(main, R.id.personal_rb);
        click(main, R.id.login_btn);
        return next(main);
    }

    private String requestCode(Activity login, String mobile) {
        type(login, R.id.phone_number_et, mobile);
        click(login, R.id.get_verify_code_tv);
        waitForToast("验证码已发送");
        return server.lastSmsCode(mobile);
    }

    /** J3: code sent with a 60 s countdown; logging in stores the roles and reloads the personal center. */
    @Test
    public void logsInWithTheSmsCode() {
        MainTabActivity main = launch();
        Activity login = loginScreen(main);
        String code = requestCode(login, "13800000001");
        TextView getCode = view(login, R.id.get_verify_code_tv);
        // Both 60 and 59 pass, since a tick may already have run when the text is read.
        assertTrue(getCode.getText().toString().matches("(60|59)s"));
        assertFalse(getCode.isEnabled());
        // Running the main looper 61 s ahead ends the 60 s countdown and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(login, R.id.verify_code_et, code);
        click(login, R.id.login_btn);
        waitUntil("login", () -> login.isFinishing());
        assertTrue(QFlyApplication.getInstance().isLoggedIn());
        // A fresh mobile logs in with role type 0.
        assertEquals(0, QFlyApplication.getInstance().getRoleType());
        waitUntil("the user loaded", () -> PersonalCenterFragment.currentUser != null);
        // The nickname masks the middle four digits of the mobile.
        assertEquals("昵称：138****0001", text(main, R.id.nick_name_tv));
        assertFalse(view(main, R.id.login_btn).isShown());
    }

    /** Each input check toasts before any request; a wrong code shows the server's message; the clear icons empty the fields. */
    @Test
    public void checksTheInputAndShowsTheServersAnswer() {
        Activity login = loginScreen(launch());
        // The cases follow the order in which the checks fire: empty mobile, a 10-digit mobile, a
        // missing code, a 5-digit code.
        String[][] cases = {{"", "", "请输入手机号"}, {"1380000000", "1234", "请输入正确的手机号码"},
                {"13800000002", "", "输入验证码"}, {"13800000002", "12345", "请输入四位验证码"}};
        for (String[] c : cases) {
            type(login, R.id.phone_number_et, c[0]);
            type(login, R.id.verify_code_et, c[1]);
            click(login, R.id.login_btn);
            assertEquals(c[2], toast());
        }
        String code = requestCode(login, "13800000002");
        // Types any code but the sent one: 1111 when the sent code happens to be 0000.
        type(login, R.id.verify_code_et, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.login_btn);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(QFlyApplication.getInstance().isLoggedIn());

        click(login, R.id.login_iv_clear);
        click(login, R.id.login_code_iv_clear);
        assertEquals("", text(login, R.id.phone_number_et) + text(login, R.id.verify_code_et));
        // Once its field is empty, the mobile's clear icon is hidden.
        assertFalse(view(login, R.id.login_iv_clear).isShown());
    }
}
