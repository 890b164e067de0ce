/*
 * A GridView that always measures to its full content height instead of the height its parent
 * offers. Inside a scrolling container, every row is then laid out and the grid never scrolls by
 * itself.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FwGridView extends GridView {

    public FwGridView(Context context) {
        super(context);
    }

    public FwGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FwGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let the grid take its full content height, e.g. inside a scrolling parent
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because MeasureSpec keeps its mode in the top two bits.
        // AT_MOST with this huge bound lets the grid report the height of all its rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }

}
