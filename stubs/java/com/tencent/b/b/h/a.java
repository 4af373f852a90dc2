/*
 * Stand-in for the WeChat open SDK's API handle (com.tencent.b.b.h.a), written from this app's calls
 * (PayManager.startWechatPay); made by com.tencent.b.b.h.d.a(Context, String).
 */
package com.tencent.b.b.h;

public interface a {
    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean a(String appId);

    /** Whether WeChat is installed. */
    boolean a();

    /** Sends a pay request to WeChat; false when WeChat is not installed. */
    boolean a(com.tencent.b.b.g.a req);
}
