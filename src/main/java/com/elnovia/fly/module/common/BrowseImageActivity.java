/*
 * Image browser screen. launch packs a list of image URLs into the intent, and initData reads the
 * same list back and hands it to a NetworkImageIndicatorView to lay out and show. The page-change
 * callbacks are present but have empty bodies.
 */
package com.elnovia.fly.module.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.widget.NetworkImageIndicatorView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 查看图片
 */

@ContentView(R.layout.browse_image_activity)
public class BrowseImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.image_indicator)
    NetworkImageIndicatorView indicatorView;

    /**
     * The "URLS" key must match the key initData reads, or the browser gets no list.
     */
    public static void launch(Context context, ArrayList<String> urlList) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putStringArrayListExtra("URLS", urlList);
        context.startActivity(intent);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void initData() {

        ArrayList<String> urlsList = getIntent().getStringArrayListExtra("URLS");
        // The views are laid out from the URL list first, then the indicator style is set, and
        // only then is the view shown.
        indicatorView.setupLayoutByImageUrl(urlsList);
        indicatorView.setIndicateStyle(1);
        indicatorView.show();

    }
}
