/*
 * The bottom test adds the scroll offset to the view's own height and compares the result with the
 * first child's measured height. Nothing is reported when no listener is set or there is no child.
 */
package com.fenvavia.batougongyi.view.salf_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener on every scroll whether the bottom has been reached.
 */
public class LoadmoreScrollView extends ScrollView {
    private OnScrollToBottomListener listener;

    public LoadmoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && getChildCount() > 0) {
            // Example: offset 1200 plus height 800 reaches a child height of 2000, so true is
            // passed. Every later scroll that stays at the bottom passes true again.
            listener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getMeasuredHeight());
        }
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
