/*
 * Draws a progress overlay over the icon in onDraw from a single progress field, where NO_PROGRESS
 * means a plain icon. setProgress and reset change that field at once, while showProgress may run
 * a ValueAnimator whose updates go through applyProgress. Each of these entry points cancels a
 * running animator first, so two writers never move the field together. Values are clamped to
 * 0..100, and each change invalidates the view.
 */
package com.alviren.loh.ui.widget.LoadingImageView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Launcher icon with a download overlay: a dark veil over the part not yet done (from the top)
 * and the percentage in the middle. No overlay before any progress, after reset and at 100.
 */
public class LauncherIconView extends AppCompatImageView {
    private static final int NO_PROGRESS = -1;
    private final Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = NO_PROGRESS;
    private ValueAnimator animator;

    public LauncherIconView(Context context) {
        this(context, null);
    }

    public LauncherIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        veilPaint.setColor(Color.parseColor("#99000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels for this display.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress (clamped to 0..100) at once.
     */
    public void setProgress(int progress) {
        cancelAnimation();
        applyProgress(progress);
    }

    /**
     * Sets the progress, moving there gradually when animate is true.
     */
    public void showProgress(int progress, boolean animate) {
        cancelAnimation();
        int target = Math.max(0, Math.min(100, progress));
        // With no progress yet there is no start value to animate from, so the target is applied
        // at once.
        if (!animate || this.progress == NO_PROGRESS) {
            applyProgress(target);
            return;
        }
        // Runs from the current value to the target in 300 ms; for example, 40 to 70 passes
        // through each value in between.
        animator = ValueAnimator.ofInt(this.progress, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Back to a plain icon.
     */
    public void reset() {
        cancelAnimation();
        progress = NO_PROGRESS;
        invalidate();
    }

    private void applyProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at 100 or above, so completion shows the plain icon.
        if (progress == NO_PROGRESS || progress >= 100) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The veil covers the top (100 - progress) percent: at height 120 and progress 25 it runs
        // from 0 to 90, leaving the bottom 30 pixels uncovered.
        canvas.drawRect(0, 0, width, height * (100 - progress) / 100f, veilPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is shifted by half of the font's top plus bottom, which centres the text
        // vertically.
        canvas.drawText(progress + "%", width / 2f, height / 2f - (fm.top + fm.bottom) / 2, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops an animator that would otherwise keep updating a view that has left the window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
