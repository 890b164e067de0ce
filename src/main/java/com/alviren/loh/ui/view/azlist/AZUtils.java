package com.alviren.loh.ui.view.azlist;

import android.graphics.Paint;

/**
 * Drawing helpers for the A-Z list.
 */
public class AZUtils {

    /**
     * Baseline that centres one line of text of the given paint on centerY.
     */
    public static float getTextBaseline(float centerY, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.top + fm.bottom) / 2;
    }
}
