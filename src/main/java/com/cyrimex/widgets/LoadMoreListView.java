package com.cyrimex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks for the next page when the user scrolls its last row into view. It calls
 * onLoadMore once and shows a progress footer; the next call comes only after onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    private ProgressBar progressBarLoadMore;
    private boolean isLoadingMore = false;
    private int currentScrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // The footer is added before any adapter, as Android before 4.4 requires.
        FrameLayout footerView = new FrameLayout(context);
        progressBarLoadMore = new ProgressBar(context);
        progressBarLoadMore.setVisibility(View.GONE);
        footerView.addView(progressBarLoadMore, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        progressBarLoadMore.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user counts, and not while every row, or only the footer, fits on
        // screen: layout passes call onScroll too.
        if (onLoadMoreListener == null || isLoadingMore || currentScrollState == SCROLL_STATE_IDLE
                || visibleItemCount == totalItemCount) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            progressBarLoadMore.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
