/*
 * The text is measured first. Its width is taken out of the padded width, and what remains is
 * split into a reached part and an unreached part in proportion to progress/max. Drawing goes from
 * left to right: a coloured bar of the reached length, then the percentage, then a grey bar for
 * the rest. Both setters invalidate so the next draw uses the new value.
 */
package com.fenvavia.batougongyi.view.salf_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written after the reached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one line of text plus the vertical padding, resolved against the parent's
        // height spec.
        int height = (int) (paint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent; when max is 0 or less, the text is "0%" and nothing counts as reached.
        // Example: progress 37 with max 100 gives "37%".
        String text = (max > 0 ? progress * 100 / max : 0) + "%";
        float textWidth = paint.measureText(text);
        // Example: a 300 px view with no padding and text 30 px wide leaves 270 px. At progress 50
        // of 100, 135 px are reached, the text starts at 135 and the grey bar runs from 165 to
        // 300.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float reached = max > 0 ? width * progress / max : 0;
        float centerY = getHeight() / 2f;
        // The bar is 2 dp thick, centred vertically.
        float barHeight = 2 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        paint.setColor(Color.parseColor("#188325"));
        canvas.drawRect(left, centerY - barHeight / 2, left + reached, centerY + barHeight / 2, paint);
        // Adding half of (descent + ascent) to the centre line puts the baseline where the glyphs
        // appear vertically centred.
        canvas.drawText(text, left + reached, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawRect(left + reached + textWidth, centerY - barHeight / 2, left + width + textWidth, centerY + barHeight / 2, paint);
    }
}
