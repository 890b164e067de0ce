/*
 * Draws a horizontal bar split into colored segments, each as wide as its positive weight's share
 * of the total. setDefWeights copies the array and schedules a redraw. onDraw sums the positive
 * weights and lays the segments out left to right inside the padding. When there is no positive
 * weight or no room, it fills the whole area with the last color.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Storage bar of three parts side by side (caches, other used space, free space), each as wide as
 * its weight's share of the sum.
 */
public class MultistageProgress extends View {
    /**
     * Colors by weight index. Any index past the end reuses the last color, and that color also
     * fills an empty bar.
     */
    private static final int[] COLORS = {
            Color.parseColor("#FFFF8721"), Color.parseColor("#FF2196F3"), Color.parseColor("#FFDFDFDF")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] weights = new float[0];

    public MultistageProgress(Context context) {
        super(context);
    }

    public MultistageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultistageProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * May be called from any thread.
     */
    public void setDefWeights(float[] weights) {
        // The copy means later edits to the caller's array don't change what is drawn.
        // postInvalidate is the redraw request that is valid off the main thread.
        this.weights = weights == null ? new float[0] : weights.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only positive weights count, so a zero or negative entry takes no space and does not
        // shift the segments after it.
        float sum = 0;
        for (float w : weights) {
            if (w > 0) {
                sum += w;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // Guards the division below. With a sum of 0 the bar becomes one free-space-colored rect,
        // clamped to zero width when the padding is wider than the view.
        if (sum <= 0 || width <= 0) {
            paint.setColor(COLORS[COLORS.length - 1]);
            canvas.drawRect(left, top, left + Math.max(width, 0), bottom, paint);
            return;
        }
        float x = left;
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] <= 0) {
                continue;
            }
            // For example, a width of 300 with weights {1, 2, 3} gives a sum of 6 and segments of
            // 50, 100 and 150 px, starting at the left padding.
            float w = width * weights[i] / sum;
            paint.setColor(COLORS[Math.min(i, COLORS.length - 1)]);
            canvas.drawRect(x, top, x + w, bottom, paint);
            x += w;
        }
    }
}
