/*
 * Shows an image carousel with a page indicator. setupLayoutByImageUrl fills a list of ImageViews,
 * and show() wraps that list in a new ViewPager adapter and builds one dot per page present at
 * that moment. updateIndicator() then repaints the dots and arrows. It reads the page from
 * viewPager.getCurrentItem() and keeps no index of its own. Arrow taps, swipes and calls to
 * setCurrentItem all lead to it through the page listener that the constructor registers. So the
 * pages must be set before show(), and show() before any page change.
 */
package com.elnovia.fly.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnovia.fly.util.ImageUtil;
import com.elvaren.android.imageindicator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of images loaded from URLs, with an indicator (layout {@code image_indicator_layout} of
 * the image indicator resources): a row of dots that follows the page, and left/right arrows that
 * move one page. Indicate style 1 shows the dots only; any other style shows the arrows too.
 * <p>
 * Use: {@link #setupLayoutByImageUrl(ArrayList)}, {@link #setIndicateStyle(int)}, then
 * {@link #show()}.
 */
public class NetworkImageIndicatorView extends RelativeLayout {
    /**
     * Any other value shows the arrows, including 0, which is what indicateStyle holds when
     * setIndicateStyle is never called.
     */
    private static final int STYLE_DOTS = 1;

    private ViewPager viewPager;
    private View leftButton;
    private View rightButton;
    private ViewGroup dotLayout;

    /**
     * The adapter hands out these same view instances. destroyItem must remove a page from the
     * pager before instantiateItem adds it again, because ViewGroup.addView throws when the child
     * already has a parent.
     */
    private final List<View> pages = new ArrayList<>();
    private int indicateStyle;

    public NetworkImageIndicatorView(Context context) {
        this(context, null);
    }

    public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's children become children of this view, so the
        // findViewById calls below find them at once.
        LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        dotLayout = (ViewGroup) findViewById(R.id.image_indicater_layout);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateIndicator hides this button on the first page, so a tap never asks for
                // page -1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        // This is the single path from a page change to the indicator, whether the change comes
        // from a swipe, an arrow or a direct setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * One page per URL, each an image loaded through {@link ImageUtil#loadImage(ImageView, String)}.
     */
    public void setupLayoutByImageUrl(ArrayList<String> urls) {
        // Clearing first makes a second call replace the pages instead of appending to them. For
        // example, 3 URLs always give exactly 3 pages.
        pages.clear();
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageUtil.loadImage(image, url);
            pages.add(image);
        }
    }

    /**
     * 1: dots only; otherwise dots and arrows.
     */
    public void setIndicateStyle(int style) {
        this.indicateStyle = style;
    }

    /**
     * Shows the first page and the indicator.
     */
    public void show() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        dotLayout.removeAllViews();
        // Converts 4 dp to pixels. At density 2.0 that is 8 px on each side, or 16 px between
        // neighbouring dots.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dotLayout.addView(dot, params);
        }
        viewPager.setCurrentItem(0);
        // Called directly because setCurrentItem(0) may select no new page and then fires no
        // onPageSelected.
        updateIndicator();
    }

    /**
     * For 3 pages and a style other than 1: on page 0 the left arrow is gone and the right is
     * shown, and on page 2 it is the reverse. With no pages, current is 0, so both comparisons
     * fail and both arrows are gone.
     */
    private void updateIndicator() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            ((ImageView) dotLayout.getChildAt(i)).setImageResource(i == current
                    ? R.drawable.image_indicator_dot_focus : R.drawable.image_indicator_dot);
        }
        dotLayout.setVisibility(VISIBLE);
        boolean arrows = indicateStyle != STYLE_DOTS;
        leftButton.setVisibility(arrows && current > 0 ? VISIBLE : GONE);
        rightButton.setVisibility(arrows && current < pages.size() - 1 ? VISIBLE : GONE);
    }
}
