package com.elnovia.fly.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elnovia.fly.model.event.WxPayEvent;

import de.greenrobot.event.EventBus;

/**
 * WeChat's pay result screen: WeChat starts it with the result code (0 paid) in the extra
 * "_wxapi_baseresp_errcode"; it posts a {@link WxPayEvent} and closes.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayEvent event = new WxPayEvent();
        event.isSucssce = getIntent().getIntExtra("_wxapi_baseresp_errcode", -1) == 0;
        EventBus.getDefault().post(event);
        finish();
    }
}
