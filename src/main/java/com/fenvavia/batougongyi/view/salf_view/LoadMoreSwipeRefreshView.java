/*
 * After each layout, until a list is found, searches the children for an AbsListView and gives it
 * a scroll listener. That listener fires the load-more callback once the last row is visible,
 * provided a listener is set, no load is running and no pull-to-refresh is in progress. The
 * loading flag it raises stays up until the owner calls setLoading(false), so further loads fire
 * only after that call.
 */
package com.fenvavia.batougongyi.view.salf_view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout whose list asks for more data when it is scrolled to its last row.
 */
public class LoadMoreSwipeRefreshView extends SwipeRefreshLayout {
    private AbsListView listView;
    private OnLoadMoreListener listener;
    private boolean isLoading;

    public LoadMoreSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs only while no list has been found. If the layout has no AbsListView
        // child, it repeats on every layout; if it has several, each gets a listener and the field
        // keeps the last.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AbsListView) {
                    listView = (AbsListView) getChildAt(i);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // totalItemCount > 0 keeps an empty list from asking for more.
                            // Example: firstVisibleItem 5 plus visibleItemCount 5 reaches a total
                            // of 10, so it fires.
                            if (listener != null && !isLoading && !isRefreshing() && totalItemCount > 0
                                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                                // The flag is raised before calling out, so scroll events that
                                // arrive while the page is loading do not ask again.
                                setLoading(true);
                                listener.onLoadMore();
                            }
                        }
                    });
                }
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
