/*
 * Tests withdrawal from a wallet holding 10000, shown as 100.00, with a pay password of 123456.
 * The withdraw screen fills in the whole available amount. Each submit asks for the pay password
 * through payPassword. The first test follows two withdrawals through labels, the wallet and the
 * flow list. The second checks each refusal in the order the screen makes them.
 */
package com.elnovia.fly.module.pay;

import android.app.Activity;
import android.view.View;

import com.elnovia.fly.R;
import com.elnovia.fly.module.property.PersonalAssetsActivity;
import com.elnovia.fly.module.property.WalletDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WithdrawTest extends WalletDriver {

    @Test
    public void withdrawsAfterThePassword() {
        PersonalAssetsActivity wallet = wallet(10000);
        setPassword(wallet, "123456");
        click(wallet, R.id.property_deposit_tv);
        Activity withdraw = next(wallet);
        assertEquals("您的的可以提现金额为100.00", text(withdraw, R.id.can_use_money_tv));
        assertEquals("100.00", text(withdraw, R.id.money_et));
        type(withdraw, R.id.ali_account_et, "farmer@example.com");
        type(withdraw, R.id.name_et, "张三");
        // Withdrawing 30.5 from 100.00 leaves 69.50, which the next two assertions expect.
        type(withdraw, R.id.money_et, "30.5");
        click(withdraw, R.id.confirm);
        payPassword("123456");
        // Every shown dialog is searched for the success notice, not only the latest one.
        waitUntil("the notice", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && withText(d.getWindow().getDecorView(), "提现申请提交成功，系统会在1-2个工作日处理") != null));
        assertEquals("您的的可以提现金额为69.50", text(withdraw, R.id.can_use_money_tv));
        waitUntil("the wallet reloaded", () -> "69.50元".equals(text(wallet, R.id.property_money_deposit)));
        type(withdraw, R.id.money_et, "20");
        click(withdraw, R.id.confirm);
        payPassword("123456");
        // 69.50 − 20 = 49.50, held on the server as 4950 in slot 0.
        waitUntil("the second withdrawal", () -> server.balance(MOBILE)[0] == 4950);
        assertEquals("您的的可以提现金额为49.50", text(withdraw, R.id.can_use_money_tv));
        click(wallet, R.id.property_des);
        // The flow list records the first withdrawal as −30.50元.
        View flows = next(wallet).getWindow().getDecorView();
        waitUntil("the withdrawal in the flows", () -> withText(flows, "-30.50元") != null);
    }

    @Test
    public void checksEachMistakeBeforeMovingMoney() {
        PersonalAssetsActivity wallet = wallet(10000);
        setPassword(wallet, "123456");
        click(wallet, R.id.property_deposit_tv);
        Activity withdraw = next(wallet);
        click(withdraw, R.id.confirm);
        assertEquals("支付宝帐号不能为空", toast());
        type(withdraw, R.id.ali_account_et, "farmer@example.com");
        // A single space counts as an empty amount, and so does "." below.
        type(withdraw, R.id.money_et, " ");
        click(withdraw, R.id.confirm);
        assertEquals("提现金额不能为空", toast());
        type(withdraw, R.id.money_et, "0");
        click(withdraw, R.id.confirm);
        assertEquals("提现金额必须大于0", toast());
        type(withdraw, R.id.money_et, ".");
        click(withdraw, R.id.confirm);
        assertEquals("提现金额不能为空", toast());
        int toasts = ShadowToast.shownToastCount();
        // 100.01 exceeds the 100.00 available. It is refused with no toast and no password dialog.
        type(withdraw, R.id.money_et, "100.01");
        click(withdraw, R.id.confirm);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(dialog().isShowing());
        type(withdraw, R.id.money_et, "100");
        click(withdraw, R.id.confirm);
        assertEquals("姓名不能为空", toast());
        type(withdraw, R.id.name_et, "张三");
        click(withdraw, R.id.confirm);
        // A wrong password shows an error. Balance slot 0 stays at 10000.
        payPassword("654321");
        waitForToast("支付密码错误");
        assertEquals(10000, server.balance(MOBILE)[0]);
    }
}
