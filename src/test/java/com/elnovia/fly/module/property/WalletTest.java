/*
 * Checks what the wallet shows against backend credits. The first test covers the balance figures,
 * the flow list, and the frozen and withdrawable screens. The second covers an empty flow list, a
 * failed load with its retry, and paging. Amounts go in as fen and come out formatted in yuan with
 * grouping and two decimals.
 */
package com.elnovia.fly.module.property;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class WalletTest extends WalletDriver {

    @Test
    public void showsTheAccountAndItsFlows() {
        // 123456 fen shows as 1,234.56 yuan. The same figure appears as total and withdrawable,
        // and nothing is frozen.
        PersonalAssetsActivity wallet = wallet(123456);
        assertEquals("1,234.56元", text(wallet, R.id.property_money));
        assertEquals("0.00元", text(wallet, R.id.property_money_foz));
        assertEquals("1,234.56元", text(wallet, R.id.property_money_deposit));
        click(wallet, R.id.property_des);
        View flows = next(wallet).getWindow().getDecorView();
        waitUntil("a flow", () -> withText(flows, "+1,234.56元") != null);
        assertNotNull(withText(flows, "账户充值"));
        click(wallet, R.id.property_foz_relative);
        Activity frozen = next(wallet);
        waitUntil("no frozen flows", () -> withText(frozen.getWindow().getDecorView(), "暂无数据") != null);
        assertEquals("0.00元", text(frozen, R.id.my_property_money));
        assertEquals("冻结金总额(冻结金为每次任务的首付款)", text(frozen, R.id.my_property_name));
        // The header row spans the same width as the list below it.
        assertEquals(view(frozen, R.id.recyclerview).getWidth(), ((View) view(frozen, R.id.my_property_name).getParent()).getWidth());
        // Type 1 opens the same screen titled for withdrawable cash, with its rows labeled
        // accordingly.
        MyPropertyActivity.start(wallet, 123456, 1);
        Activity cash = next(wallet);
        assertEquals("可提现金总额", text(cash, R.id.my_property_name));
        waitUntil("a cash row", () -> withText(cash.getWindow().getDecorView(), "可提现金额: +1,234.56元") != null);
    }

    @Test
    public void flowsEmptyFailRetryAndPageInYuan() {
        PersonalAssetsActivity wallet = wallet(0);
        click(wallet, R.id.property_des);
        PersonalAssetsDetailActivity none = next(wallet);
        waitUntil("no flows", () -> withText(none.emptyView, "暂无数据") != null);
        // 5 fen first, then twenty credits of 100000000 fen (1,000,000.00 yuan each), giving 21
        // flows with the smallest one oldest.
        server.credit(MOBILE, 5);
        for (int i = 0; i < 20; i++) {
            server.credit(MOBILE, 100000000);
        }
        // Requests to port 1 on loopback fail, which produces the failure toast and the retry
        // view.
        System.setProperty("qfly.api", "http://127.0.0.1:1");
        click(wallet, R.id.property_des);
        PersonalAssetsDetailActivity flows = next(wallet);
        waitForToast("服务器开小差了，请稍后再试");
        assertNotNull(withText(flows.emptyView, "加载失败"));
        // The address is restored before the retry, or the reload would fail again.
        System.setProperty("qfly.api", server.url());
        click(withText(flows.emptyView, "重新加载"));
        // 21 items are 20 flows plus the loading footer. The 0.05-yuan flow is missing because it
        // is the oldest and falls on page two.
        waitUntil("a page", () -> flows.recyclerView.getAdapter().getItemCount() == 21);
        assertNotNull(withText(flows.recyclerView, "+1,000,000.00元"));
        assertNull(withText(flows.recyclerView, "+0.05元"));
        flows.recyclerView.scrollToPosition(20);
        waitUntil("the second page", () -> withText(flows.recyclerView, "+0.05元") != null);
        // Page two brings the last flow and drops the footer, so the count stays at 21.
        flows.recyclerView.scrollToPosition(21);
        waitUntil("the end, no footer", () -> flows.recyclerView.getAdapter().getItemCount() == 21);
    }
}
