/*
 * Shows a percentage that climbs while something loads. startLoading resets it to 0% and posts a
 * repeating step on the view's handler. stopLoading cancels the step and hides the view, and
 * detaching also cancels it so the runnable stops rescheduling itself.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Loading percentage shown while a game starts: counts up towards 99% until stopLoading, which
 * hides it.
 */
public class ProgressTextView extends AppCompatTextView {
    private static final long STEP_MILLIS = 100;
    private int percent;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Fast at first, slower near the end; never reaches 100 by itself.
            if (percent < 99) {
                // Steps are 3 below 60, 2 below 90, then 1. So 57 goes to 60 and the next steps
                // are 2, and 88 goes to 90 and the next steps are 1. The clamp keeps the value at
                // or below 99.
                percent += percent < 60 ? 3 : (percent < 90 ? 2 : 1);
                if (percent > 99) {
                    percent = 99;
                }
                setText(percent + "%");
            }
            // Reposts even at 99, so the loop keeps running until stopLoading or detachment
            // removes it.
            postDelayed(this, STEP_MILLIS);
        }
    };

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoading() {
        // Removing first stops a repeated startLoading from running two step loops at once, which
        // would double the speed.
        removeCallbacks(step);
        percent = 0;
        setText("0%");
        setVisibility(VISIBLE);
        postDelayed(step, STEP_MILLIS);
    }

    public void stopLoading() {
        removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
