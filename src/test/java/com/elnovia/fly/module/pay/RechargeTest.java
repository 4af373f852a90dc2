/*
 * Tests the recharge screen opened from the wallet. Which payment outcome happens is chosen
 * through the static setResultStatus and setInstalled hooks. resetPayments puts both back after
 * every test, so no outcome carries over. The tests cover amount checks, failure, pending and
 * success results on each channel, and the wallet reload after paying.
 */
package com.elnovia.fly.module.pay;

import android.app.Activity;

import com.elnovia.fly.R;
import com.elnovia.fly.module.property.PersonalAssetsActivity;
import com.elnovia.fly.module.property.WalletDriver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RechargeTest extends WalletDriver {

    @After
    public void resetPayments() {
        // These hooks are static, so their values would outlive this test without this reset.
        com.alipay.sdk.app.b.setResultStatus(com.alipay.sdk.app.b.STATUS_UNPAID);
        com.tencent.b.b.h.d.setInstalled(false);
    }

    /**
     * Opens recharge from the wallet and types the amount. The screen is left unconfirmed.
     */
    private Activity recharge(PersonalAssetsActivity wallet, String yuan) {
        click(wallet, R.id.property_rechange);
        Activity recharge = next(wallet);
        type(recharge, R.id.money_et, yuan);
        return recharge;
    }

    @Test
    public void rechargesThroughAlipayOnceItPays() {
        PersonalAssetsActivity wallet = wallet(0);
        Activity recharge = recharge(wallet, "50");
        // With the result status at its unpaid default, confirm shows the failure toast.
        click(recharge, R.id.confirm);
        waitForToast("支付失败");
        // The wx channel with the installed flag false shows the not-installed toast. The screen
        // stays open.
        click(recharge, R.id.wx_layout);
        click(recharge, R.id.confirm);
        waitForToast("您还未安装微信");
        assertFalse(recharge.isFinishing());

        com.alipay.sdk.app.b.setResultStatus("9000");
        server.credit(MOBILE, 5000); // the payment's notice reaching the server
        click(recharge, R.id.ali_layout);
        click(recharge, R.id.confirm);
        waitForToast("支付宝充值成功");
        assertTrue(recharge.isFinishing());
        // The server credit of 5000 appears in the wallet as 50.00元 once the wallet reloads.
        waitUntil("the wallet reloaded", () -> "50.00元".equals(text(wallet, R.id.property_money)));
    }

    @Test
    public void checksTheAmountAndReactsToEachPayResult() {
        PersonalAssetsActivity wallet = wallet(0);
        Activity recharge = recharge(wallet, "");
        // An empty amount and "." are both refused without any toast, so the test compares toast
        // counts instead of text.
        int toasts = ShadowToast.shownToastCount();
        click(recharge, R.id.confirm);
        assertEquals(toasts, ShadowToast.shownToastCount());
        type(recharge, R.id.money_et, ".");
        click(recharge, R.id.confirm);
        assertEquals(toasts, ShadowToast.shownToastCount());
        type(recharge, R.id.money_et, "10000.01");
        click(recharge, R.id.confirm);
        assertEquals("单笔充值金额不能超过一万", toast());

        // 10000 is accepted while 10000.01 is refused, so the limit includes 10000 itself.
        type(recharge, R.id.money_et, "10000");
        com.alipay.sdk.app.b.setResultStatus("8000");
        click(recharge, R.id.confirm);
        // Status "8000" shows the pending toast and keeps the screen open.
        waitForToast("支付结果确认中");
        assertFalse(recharge.isFinishing());

        com.tencent.b.b.h.d.setInstalled(true);
        click(recharge, R.id.wx_layout);
        click(recharge, R.id.confirm);
        waitForToast("正常调起支付");
        // next(recharge) takes the screen that the wx channel opened. Its success toast then
        // finishes recharge.
        next(recharge);
        waitForToast("微信充值成功");
        assertTrue(recharge.isFinishing());
    }
}
