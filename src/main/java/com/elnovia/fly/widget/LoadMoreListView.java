package com.elnovia.fly.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with footer paging. When the last row is visible and more may follow, it calls
 * {@link OnLoadListener#onLoad(LoadMoreListView)} once; the next call waits until the page is
 * done: {@link #setLoadFinished(boolean)}, {@link #setNoData()}, {@link #setLoadFailed()} or a
 * change of the adapter's data. The first page comes from the caller (refresh), so no load starts
 * while the list has no rows. After a failure the footer shows it and a tap on it loads again; at
 * the end of a list with rows it says there is no more.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad(LoadMoreListView listView);
    }

    private OnLoadListener onLoadListener;
    private TextView footerText;
    private ListAdapter observedAdapter;

    /** More rows may follow; starts true and is set by the completion calls. */
    private boolean hasMore = true;
    private boolean loading;
    private boolean failed;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (loading) {
                loading = false;
                updateFooter();
            }
        }
    };

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerText.setTextColor(Color.parseColor("#999999"));
        footerText.setGravity(Gravity.CENTER);
        footerText.setVisibility(GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed) {
                    failed = false;
                    startLoad();
                }
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

    /**
     * A page arrived. hasMore: a full page, so another may follow.
     */
    public void setLoadFinished(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        failed = false;
        updateFooter();
    }

    /**
     * Nothing (more) came: no further loads until a page says more may follow.
     */
    public void setNoData() {
        setLoadFinished(false);
    }

    /**
     * Loading a page failed: the footer says so, and a tap on it loads again.
     */
    public void setLoadFailed() {
        loading = false;
        failed = true;
        updateFooter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE
                && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
            loadIfAtEnd(getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
            loadIfAtEnd(totalItemCount);
        }
    }

    /** The last row is visible: load the next page if there may be one and none is pending. */
    private void loadIfAtEnd(int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (rows > 0 && hasMore && !loading && !failed) {
            startLoad();
        }
    }

    private void startLoad() {
        if (onLoadListener == null) {
            return;
        }
        loading = true;
        updateFooter();
        onLoadListener.onLoad(this);
    }

    private void updateFooter() {
        if (failed) {
            footerText.setText("加载失败，点击重试");
            footerText.setVisibility(VISIBLE);
        } else if (loading) {
            footerText.setText("正在加载…");
            footerText.setVisibility(VISIBLE);
        } else if (!hasMore && observedAdapter != null && observedAdapter.getCount() > 0) {
            footerText.setText("没有更多了");
            footerText.setVisibility(VISIBLE);
        } else {
            footerText.setVisibility(GONE);
        }
        // The change may come while the list lays itself out (onScroll), when it ignores layout
        // requests: measure the footer again afterwards.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }
}
