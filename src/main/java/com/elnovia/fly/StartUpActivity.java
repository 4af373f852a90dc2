/*
 * Splash screen that asks for READ_PHONE_STATE and, one second after creation, opens
 * WelcomeActivity on first launch or the main tab otherwise, then finishes. The delayed jump runs
 * whatever the permission result is, and a refusal only shows a toast.
 */
package com.elnovia.fly;

import android.os.Bundle;
import android.os.Handler;

import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.module.main.MainTabActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_start_up)
public class StartUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 1000);
        requestPermissions("android.permission.READ_PHONE_STATE");

    }

    private void navigateNext() {
        // -1 is the default for an unset flag; WelcomeActivity stores 1 when its start button is
        // pressed.
        if (CacheStore.getInstance().getInt("sp_key_is_first_login", -1) == -1) {
            WelcomeActivity.start(mContext);
        } else {
            MainTabActivity.startMainTab(mContext);
        }
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void OnSuccessPermission(int requestCode) {

    }

    @Override
    public void OnFailPermission(int requestCode) {
        ToastUtil.show("权限获取失败");
    }
}
