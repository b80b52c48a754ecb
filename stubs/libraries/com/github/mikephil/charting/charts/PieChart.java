// Stand-in for MPAndroidChart 3.0.x PieChart (not the real library): draws the slices, hole and slice labels on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the library, setRotationEnabled only stores a flag that nothing reads, so the pie can
 * never be spun by dragging.
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues;
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private int mHoleColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        mEntryLabelTextSize = sizeDp;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - px(12);
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float gap = (float) Math.toDegrees(px(set.getSliceSpace()) / r);
        float angle = 270;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f * mPhaseY;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(sweep - gap, 0), true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);
        }
        float labelRadius = mDrawHole ? r * (1 + mTransparentCircleRadius / 100f) / 2 : r * 0.6f;
        angle = 270;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / total * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            float x = cx + labelRadius * (float) Math.cos(mid);
            float y = cy + labelRadius * (float) Math.sin(mid);
            if (mData.isDrawValuesEnabled()) {
                String value = mUsePercentValues ? String.format(Locale.US, "%.1f %%", e.getValue() / total * 100) : format(e.getValue());
                text(canvas, value, x, y, mData.getValueTextSize(), mData.getValueTextColor(), Paint.Align.CENTER);
            }
            if (mDrawEntryLabels) {
                text(canvas, e.getLabel(), x, y + px(mEntryLabelTextSize + 2), mEntryLabelTextSize, mEntryLabelColor, Paint.Align.CENTER);
            }
        }
    }
}
