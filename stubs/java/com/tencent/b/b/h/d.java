/*
 * Stand-in for the WeChat open SDK's API factory (com.tencent.b.b.h.d), written from this app's calls
 * (PayManager.startWechatPay). There is no WeChat: by default it is "not installed". A test may call
 * setInstalled(true); a pay request then answers as WeChat would: it starts the calling app's
 * <package>.wxapi.WXPayEntryActivity with the result code 0 (paid) in the int extra EXTRA_ERR_CODE.
 */
package com.tencent.b.b.h;

import android.content.Context;
import android.content.Intent;

public class d {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static volatile boolean installed = false;

    private d() {
    }

    /** Makes WeChat installed (and paying) or not; only tests call this. */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public static a a(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements a {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean a(String appId) {
            return installed;
        }

        @Override
        public boolean a() {
            return installed;
        }

        @Override
        public boolean a(com.tencent.b.b.g.a req) {
            if (!installed) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, 0);
            context.startActivity(intent);
            return true;
        }
    }
}
