/*
 * Shows a tip for two seconds and then hides the view. showTips cancels any pending hide before
 * posting a new one, so each tip gets its full time.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text that shows a tip for a short while and then hides itself; a new tip restarts the time.
 */
public class ToastTextView extends AppCompatTextView {
    private static final long SHOW_MILLIS = 2000;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ToastTextView(Context context) {
        super(context);
    }

    public ToastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToastTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showTips(String tips) {
        // Without this removal, an earlier tip's pending hide would cut the new tip short.
        removeCallbacks(hide);
        setText(tips);
        setVisibility(VISIBLE);
        postDelayed(hide, SHOW_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending hide once the view leaves the window.
        removeCallbacks(hide);
        super.onDetachedFromWindow();
    }
}
