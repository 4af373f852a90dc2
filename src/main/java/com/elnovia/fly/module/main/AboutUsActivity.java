/*
 * Shows a static about screen whose layout comes from the ContentView annotation; initData loads
 * nothing, and other screens open it through startAboutUs.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.content.Intent;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.about_us_activity)
public class AboutUsActivity extends BaseActivity {


    @Override
    public String getActivityTitle() {
        return "";
    }


    @Override
    public void initData() {

    }

    public static void startAboutUs(Context context){
        Intent intent = new Intent(context,AboutUsActivity.class);
        context.startActivity(intent);
    }
}
