// Stand-in for MPAndroidChart 3.0.x BarChart (not the real library): draws the bars, their values, the X labels and the Y axes on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Unlike the library, setPinchZoom and setScaleEnabled only store flags that nothing reads, since
 * the chart takes no touch input, and there is no getAxisLeft, so the left axis always keeps its
 * defaults of shown labels with grid lines.
 */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground;
    private boolean mFitBars;
    private boolean mPinchZoom;
    private boolean mScaleEnabled = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarDataSet set = mData.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float minX = 0, maxX = 0, maxY = 0;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            minX = i == 0 ? e.getX() : Math.min(minX, e.getX());
            maxX = i == 0 ? e.getX() : Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        float half = mFitBars || minX == maxX ? BAR_WIDTH / 2 : 0;
        minX -= half;
        maxX += half;
        if (maxY == 0) {
            maxY = 1;
        }
        RectF c = new RectF(px(mAxisLeft.isEnabled() ? 32 : 8), px(20),
                getWidth() - px(mAxisRight.isEnabled() ? 32 : 8), getHeight() - px(24));
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        mPaint.setStrokeWidth(px(1));
        // The Y axes always get five labels, from 0 to maxY in quarters, ignoring the axis label
        // count that the library's Y axes follow.
        for (int k = 0; k <= 4; k++) {
            float v = maxY * k / 4;
            float y = c.bottom - c.height() * k / 4;
            if (mAxisLeft.isEnabled()) {
                text(canvas, label(mAxisLeft, v), c.left - px(4), y, mAxisLeft.getTextSize(), Color.BLACK, Paint.Align.RIGHT);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(c.left, y, c.right, y, mPaint);
                }
            }
            if (mAxisRight.isEnabled()) {
                text(canvas, label(mAxisRight, v), c.right + px(4), y, mAxisRight.getTextSize(), Color.BLACK, Paint.Align.LEFT);
            }
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? c.bottom : c.top;
        float step = Math.max(mXAxis.getGranularity(), (maxX - minX) / mXAxis.getLabelCount());
        for (float x = (float) Math.ceil(minX / step) * step; x <= maxX; x += step) {
            float xPos = c.left + (x - minX) / (maxX - minX) * c.width();
            text(canvas, label(mXAxis, x), xPos, bottom ? axisY + px(mXAxis.getTextSize() + 4) : axisY - px(4),
                    mXAxis.getTextSize(), Color.BLACK, Paint.Align.CENTER);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(xPos, c.top, xPos, c.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(c.left, axisY, c.right, axisY, mPaint);
        }
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = c.left + (e.getX() - BAR_WIDTH / 2 - minX) / (maxX - minX) * c.width();
            float right = c.left + (e.getX() + BAR_WIDTH / 2 - minX) / (maxX - minX) * c.width();
            float top = c.bottom - e.getY() * mPhaseY / maxY * c.height();
            if (mDrawBarShadow) {
                mPaint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(left, c.top, right, c.bottom, mPaint);
            }
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left, top, right, c.bottom, mPaint);
            if (mData.isDrawValuesEnabled()) {
                float size = mData.getValueTextSize();
                text(canvas, format(e.getY()), (left + right) / 2, mDrawValueAboveBar ? top - px(3) : top + px(size + 3),
                        size, mData.getValueTextColor(), Paint.Align.CENTER);
            }
        }
    }
}
