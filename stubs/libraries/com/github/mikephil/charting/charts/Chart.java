// Stand-in for MPAndroidChart 3.0.x Chart (not the real library): a plain View that draws its data on a Canvas, with description, legend and a Y animation; no touch gestures.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's Chart, this View handles no touch at all: setTouchEnabled and
 * setHighlightPerTapEnabled only store flags that nothing reads, so taps never highlight a bar or
 * slice.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T mData;
    protected float mPhaseY = 1f;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mHighlightPerTap = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    protected static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value);
    }

    protected static String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : format(value);
    }

    protected void text(Canvas canvas, String text, float x, float y, float sizeDp, int color, Paint.Align align) {
        mPaint.setColor(color);
        mPaint.setTextSize(px(sizeDp));
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            text(canvas, mNoDataText, getWidth() / 2f, getHeight() / 2f, 12, Color.rgb(247, 189, 51), Paint.Align.CENTER);
            return;
        }
        drawData(canvas);
        if (mLegend.isEnabled()) {
            List<String> labels = mData.getDataSet().getLegendLabels();
            float x = px(4);
            float y = getHeight() - px(4);
            for (int i = 0; i < labels.size(); i++) {
                mPaint.setColor(mData.getDataSet().getColor(i));
                canvas.drawRect(x, y - px(8), x + px(8), y, mPaint);
                text(canvas, labels.get(i), x + px(11), y, mLegend.getTextSize(), Color.BLACK, Paint.Align.LEFT);
                x += px(19) + mPaint.measureText(labels.get(i));
            }
        }
        if (mDescription.isEnabled()) {
            text(canvas, mDescription.getText(), getWidth() - px(4), getHeight() - px(4),
                    mDescription.getTextSize() - 2, Color.BLACK, Paint.Align.RIGHT);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
