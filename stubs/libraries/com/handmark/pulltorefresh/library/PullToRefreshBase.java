// Stand-in for handmark PullToRefresh: a support SwipeRefreshLayout around a scrolling view, pulled down to refresh and, in Mode.BOTH, dragged past the end to load more; not the real library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library, pull-up fires as soon as a nested scroll reaches the end, with no loading
 * footer, and the listener is called without a null check.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean pullingUp;
    private boolean pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.setNestedScrollingEnabled(true);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        setRefreshing(false);
        pullingUp = false;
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
            listener.onPullDownToRefresh(this);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyConsumed + dyUnconsumed > 0 && !target.canScrollVertically(1) && mode == Mode.BOTH && !pulled && !pullingUp) {
            pulled = true;
            pullingUp = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
