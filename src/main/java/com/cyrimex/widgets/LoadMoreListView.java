package com.cyrimex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * TODO skeleton
 */
public class LoadMoreListView extends ListView {

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    public void onLoadMoreComplete() {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
