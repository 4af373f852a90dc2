package com.elnovia.fly.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovia.fly.base.adapter.CommonAdapter2;

/**
 * Vertical list of a {@link CommonAdapter2} with paging through a footer row. While more may follow
 * ({@link #setHasMore(boolean)}) the footer says it is loading; when it comes into view
 * {@link OnLoadListener#onLoadMore(LoadMoreRecyclerView)} is called once, until the next
 * setHasMore/showEmpty/loadError. {@link #showEmpty()} shows a "no data" row after the adapter's
 * rows (below its header), {@link #loadError()} a failure row that loads again when tapped.
 * <p>
 * The adapter given is wrapped in one that adds the footer row, so {@link #getAdapter()} counts
 * that row too.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onLoadMore(LoadMoreRecyclerView view);
    }

    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_EMPTY = 2;
    private static final int FOOTER_ERROR = 3;
    private static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE - 1;

    private OnLoadListener onLoadListener;
    private FooterAdapter footerAdapter;

    private boolean hasMore;
    private boolean loading;
    private boolean empty;
    private boolean error;
    private int footerState = FOOTER_NONE;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setAdapter(CommonAdapter2<?> adapter) {
        footerAdapter = new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /**
     * A page arrived; hasMore: another may follow.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        empty = false;
        error = false;
        updateFooter();
    }

    /**
     * There is nothing to show: a "no data" row, no further loads.
     */
    public void showEmpty() {
        hasMore = false;
        loading = false;
        empty = true;
        error = false;
        updateFooter();
    }

    /**
     * Loading a page failed: a failure row that loads again when tapped.
     */
    public void loadError() {
        loading = false;
        error = true;
        updateFooter();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Also called after a layout that changed the visible rows.
        if (hasMore && !loading && !error && footerAdapter != null) {
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (last != NO_POSITION && last >= footerAdapter.getItemCount() - 1) {
                startLoad();
            }
        }
    }

    private void startLoad() {
        if (onLoadListener == null) {
            return;
        }
        loading = true;
        updateFooter();
        onLoadListener.onLoadMore(this);
    }

    private void updateFooter() {
        int state;
        if (error) {
            state = FOOTER_ERROR;
        } else if (empty) {
            state = FOOTER_EMPTY;
        } else if (hasMore || loading) {
            state = FOOTER_LOADING;
        } else {
            state = FOOTER_NONE;
        }
        // A load started by scrolling keeps the loading row: nothing changes during a layout.
        if (state != footerState) {
            footerState = state;
            if (footerAdapter != null) {
                footerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void bindFooter(TextView footer) {
        switch (footerState) {
            case FOOTER_EMPTY:
                footer.setText("暂无数据");
                break;
            case FOOTER_ERROR:
                footer.setText("加载失败，点击重试");
                break;
            default:
                footer.setText("正在加载…");
                break;
        }
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The caller's adapter followed by the footer row (when there is one).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footerState == FOOTER_NONE ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < inner.getItemCount()) {
                return inner.getItemViewType(position);
            }
            return FOOTER_VIEW_TYPE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != FOOTER_VIEW_TYPE) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            footer.setTextColor(Color.parseColor("#999999"));
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerState == FOOTER_ERROR) {
                        error = false;
                        startLoad();
                    }
                }
            });
            return new FooterHolder(footer);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                bindFooter((TextView) holder.itemView);
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
