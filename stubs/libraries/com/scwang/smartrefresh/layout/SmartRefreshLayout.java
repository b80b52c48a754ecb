// Stand-in for SmartRefreshLayout 1.0.x: a support SwipeRefreshLayout that also loads more when its content is dragged to the end; not the real library.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private boolean disableContentWhenLoading;
    private boolean disableContentWhenRefresh;
    private boolean enableLoadmore = true;
    private boolean loading;
    private boolean pulled;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    /**
     * Load-more here is only a flag that is cleared; no footer view is shown or hidden, unlike the
     * library, which draws a footer while loading and takes it away on finishLoadmore.
     */
    @Override
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        pulled = false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        if (!wasRefreshing && isRefreshing()) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyConsumed + dyUnconsumed > 0 && !target.canScrollVertically(1) && enableLoadmore && !pulled && !loading) {
            pulled = true;
            loading = true;
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (loading && disableContentWhenLoading) || (isRefreshing() && disableContentWhenRefresh) || super.onInterceptTouchEvent(ev);
    }
}
