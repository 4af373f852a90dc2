/*
 * Lays out up to nine image views as square cells in rows inside a vertical LinearLayout. The
 * constructor fixes the cell size once, from the display width and styled attributes. setUrls then
 * clears the children and rebuilds the horizontal rows, adding each photo through addPhotoView,
 * which starts its image load and attaches a click handler. Clicks reach the listener held in
 * clickListener, which is read at click time, so the listener may be set before or after setUrls.
 */
package com.elnovia.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnovia.fly.R;
import com.elnovia.fly.util.ImageUtil;

import java.util.List;

/**
 * Photo grid showing up to nine photos, sized so that three fit in a row
 * across the screen width.
 */
public class FakeFriendCircleAlbum extends LinearLayout {

    private Context context;
    private int itemSpacing;
    /**
     * Side length in pixels of each square photo. It is computed once in the constructor, so later
     * changes to padding or screen size do not update it.
     */
    private int itemSize;
    private OnPhotoClickListener clickListener;

    public interface OnPhotoClickListener {
        public void onPhotoClick(String url, ImageView photoView);
    }

    /**
     * Binds one photo's url and view so that the shared clickListener receives both. If no
     * listener is set, the click does nothing.
     */
    private class PhotoClickListener implements View.OnClickListener {
        private String url;
        private ImageView photoView;

        private PhotoClickListener(String url, ImageView photoView) {
            this.url = url;
            this.photoView = photoView;
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                clickListener.onPhotoClick(url, photoView);
            }
        }
    }

    public FakeFriendCircleAlbum(Context context) {
        this(context, null);
    }

    public FakeFriendCircleAlbum(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeFriendCircleAlbum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The full display width is used rather than the parent's measured width, so the cell size
        // depends only on the screen, the attributes and the padding.
        winManager.getDefaultDisplay().getMetrics(metrics);
        int contentWidth = metrics.widthPixels;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FakeFriendCircleAlbum, defStyle, 0);

        // Index 0 supplies the gap between photos and between rows. Indices 1 and 2 are extra
        // widths subtracted before dividing, and all three default to 0. For example, a 1080-pixel
        // screen with spacing 10, an index-1 width of 100 and no padding gives (1080 - 20 - 100) /
        // 3 = 320 pixels per photo; integer division drops any remainder.
        itemSpacing = typedArray.getDimensionPixelSize(0, 0);
        int offsetWidth = typedArray.getDimensionPixelSize(1, 0);
        int extraWidth = typedArray.getDimensionPixelSize(2, 0);
        // three photos per row: screen width minus two gaps, the reserved widths and the padding
        itemSize = (contentWidth - itemSpacing * 2 - offsetWidth - extraWidth - getPaddingLeft() - getPaddingRight()) / 3;
        typedArray.recycle();
    }

    private void addPhotoView(String url, LinearLayout row, boolean firstView) {
        LayoutParams photoParams = new LayoutParams(itemSize, itemSize);

        // The first photo in a row gets no left margin, so a row of three holds exactly two gaps,
        // matching the two spacings subtracted in the constructor.
        if(!firstView) {
            photoParams.leftMargin = itemSpacing;
        }

        ImageView photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(photoView, photoParams);
        ImageUtil.loadImage(photoView, url);
        photoView.setOnClickListener(new PhotoClickListener(url, photoView));
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        clickListener = listener;
    }

    /**
     * Set urls, will display the first nine photos
     * @param urls urls
     */
    public void setUrls(List<String> urls) {
        // Earlier rows are cleared first, so a null or empty list leaves the album empty.
        removeAllViews();
        int count = (urls == null ? 0 : urls.size());

        if (count > 0) {
            // first row
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            addView(row, rowParams);

            boolean firstView = true;
            // i carries on across all three rows, so each later loop resumes where the previous
            // row stopped.
            int i = 0;
            // two photos in the first row when there are at most four, otherwise three
            for (; i < count && (i < 2 || count > 4 && i < 3); i++) {
                addPhotoView(urls.get(i), row, firstView);
                firstView = false;
            }

            // second row
            if (count > 2) {
                // Reached only for three or more photos. Tracing the loops: 3 photos give rows of
                // 2 and 1, 4 give 2 and 2, 5 give 3 and 2, and 7 give 3, 3 and 1. Anything past
                // the ninth url is ignored.
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                // Rows after the first sit itemSpacing below the previous row, matching the
                // horizontal gap between photos.
                rowParams.topMargin = itemSpacing;
                addView(row, rowParams);
                firstView = true;

                for (; i < count && i < 6; i++) {
                    addPhotoView(urls.get(i), row, firstView);
                    firstView = false;
                }

                // third row
                if (count > 6) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    rowParams.topMargin = itemSpacing;
                    addView(row, rowParams);
                    firstView = true;

                    for (; i < count && i < 9; i++) {
                        addPhotoView(urls.get(i), row, firstView);
                        firstView = false;
                    }
                }
            }
            postInvalidate();
        }
    }
}
