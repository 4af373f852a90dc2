/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.b), written from this app's calls
 * (PayManager.startAlipayPay, on a worker thread). There is no Alipay: a pay call answers at once with a result
 * string in Alipay's shape, resultStatus={...};memo={...};result={...}. It answers unpaid (6001, cancelled by the
 * user) unless a test has called setResultStatus, e.g. "9000" (paid) or "8000" (being confirmed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class b {
    public static final String STATUS_UNPAID = "6001";

    private static volatile String resultStatus = STATUS_UNPAID;

    public b(Activity activity) {
    }

    /** Sets the status every later pay call answers with; only tests call this. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Pays the signed order; returns the result string. */
    public String a(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }
}
