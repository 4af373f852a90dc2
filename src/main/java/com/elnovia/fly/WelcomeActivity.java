/*
 * First-run guide that shows four full-page images in a ViewPager and places a start button in the
 * indicator layout on the last page. The images are built once in initData, and the adapter adds
 * and removes those same views rather than creating new ones. Pressing the button opens the main
 * tab, stores the first-login flag and closes this screen.
 */
package com.elnovia.fly;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.module.main.MainTabActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.welcome_activity)
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.viewGroup)
    LinearLayout indicatorLayout;

    private ImageView[] pageImages;
    private ImageView startButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        int[] imageIds = new int[]{
                R.drawable.welcome1,
                R.drawable.welcome2,
                R.drawable.welcome3,
                R.drawable.welcome4,
        };
        // One ImageView per drawable, kept for the activity's life and reused by PageAdapter.
        pageImages = new ImageView[imageIds.length];
        for (int i = 0; i < pageImages.length; i++) {
            ImageView imageView = new ImageView(this);
            pageImages[i] = imageView;
            imageView.setBackgroundResource(imageIds[i]);
        }
        startButton = new ImageView(this);
        startButton.setBackgroundResource(R.drawable.start_app_button_selector);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabActivity.startMainTab(mContext);
                // Storing 1 makes StartUpActivity skip this screen on later launches.
                CacheStore.getInstance().put("sp_key_is_first_login", 1);
                finish();
            }
        });
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With four images the button is added when index 3 is selected. Any other page clears
        // every child of indicatorLayout, which is how the button disappears when the user swipes
        // back.
        if (position == pageImages.length - 1) {
            indicatorLayout.addView(startButton);
        } else {
            indicatorLayout.removeAllViews();
        }
    }

    public class PageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Positions stay below getCount, so the modulo leaves the index unchanged; for
            // example, 2 % 4 = 2.
            container.removeView(pageImages[position % pageImages.length]);
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(pageImages[position], 0);
            return pageImages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
