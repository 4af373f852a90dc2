/*
 * Stand-in for the WeChat open SDK's pay request (com.tencent.b.b.g.a), written from this app's calls
 * (PayManager.startWechatPay).
 */
package com.tencent.b.b.g;

public class a {
    /** App id. */
    public String c;
    /** Partner (merchant) id. */
    public String d;
    /** Prepay id. */
    public String e;
    /** Nonce string. */
    public String f;
    /** Timestamp. */
    public String g;
    /** Package value. */
    public String h;
    /** Sign. */
    public String i;
    /** Extra data handed back with the result. */
    public String j;
}
