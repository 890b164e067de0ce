/*
 * Draws section headers for a RecyclerView whose adapter is an AZBaseAdapter; any other adapter
 * gets no offsets and no drawing. getItemOffsets reserves a band of config.titleHeight above the
 * first row of each section. onDraw paints each band's background and title into that reserved
 * space. onDrawOver then draws a pinned header at the top for the section of the first visible
 * child, pushing it upward as the next section's header approaches. All sizes and colours come
 * from the shared DecorationConfig.
 */
package com.alviren.loh.ui.view.azlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

/**
 * 分组标题RecyclerView Decoration
 */
public class AZTitleDecoration extends RecyclerView.ItemDecoration {
    private TextPaint textPaint;
    private Paint bgPaint;
    private DecorationConfig config;

    /**
     * The paints are set from config once here. onDrawOver re-applies the config values each
     * frame, so later setter calls reach the pinned header.
     */
    public AZTitleDecoration(DecorationConfig config) {
        this.config = config;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.config.textSize);
        textPaint.setColor(this.config.textColor);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(this.config.bgColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only header rows get a top offset, and its height equals the band that drawTitle fills.
        if (isSectionHeader(view, parent)) {
            outRect.set(0, config.titleHeight, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getAdapter()==null || !(parent.getAdapter() instanceof AZBaseAdapter)){
            return;
        }else{
            AZBaseAdapter adapter = (AZBaseAdapter) parent.getAdapter();
            if (adapter.getItems() == null || adapter.getItems().isEmpty()){
                return;
            }else{
                // Only attached children are visited, so titles are drawn for on-screen rows
                // alone.
                for (int i=0;i<parent.getChildCount();i++){
                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);
                    if (isSectionHeader(view, parent)){
                        drawTitle(c, parent, view, adapter.getTitle(position));
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (parent.getAdapter()==null || !(parent.getAdapter() instanceof AZBaseAdapter)){
            return;
        }else{
            AZBaseAdapter adapter = (AZBaseAdapter) parent.getAdapter();
            if (adapter.getItems()==null || adapter.getItems().isEmpty())
                return;
            // 第一个可见的 item
            View titleView = parent.getChildAt(0);
            // Child 0 is the topmost laid-out row, and its section names the pinned header.
            int position = parent.getChildAdapterPosition(titleView);
            // save and restore bracket the translate so the shift does not leak into later drawing
            // on this canvas.
            c.save();
            int nextPosition = adapter.getNextSectionPosition(position);
            // Child indices are assumed to run in adapter order from child 0, so the next
            // section's first row is at index nextPosition - position when it is laid out.
            if (nextPosition != -1 && nextPosition - position < parent.getChildCount()){
                View child = parent.getChildAt(nextPosition - position);
                RecyclerView.LayoutParams titleLp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // 这里：组头与 RecyclerView 顶部可能被 padding 分开了
                // 根据下一个组头与 RecyclerView 间的距离，计算当前组头应该绘制画布的偏移
                int diff = child.getTop() - titleLp.bottomMargin - parent.getPaddingTop();
                // The next header band starts titleHeight above diff. The pinned band must move
                // once that start falls inside it, that is when diff < 2 * titleHeight.
                if (diff< config.titleHeight *2){
                    // With titleHeight 90 and diff 150, the shift is -30. The pinned band then
                    // spans paddingTop - 30 to paddingTop + 60, ending where the next band begins.
                    c.translate(0, diff -  config.titleHeight *2);
                }
            }

            bgPaint.setColor(config.bgColor);
            c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getRight() - parent.getPaddingRight(),
                    parent.getPaddingTop() +  config.titleHeight, bgPaint);

            textPaint.setTextSize(config.textSize);
            textPaint.setColor(config.textColor);

            // The text is vertically centred in the band, with its baseline computed by AZUtils
            // from the band's middle.
            c.drawText(adapter.getTitle(position),
                    parent.getPaddingLeft() + titleView.getPaddingLeft() +  config.leftPadding,
                    AZUtils.getTextBaseline(parent.getPaddingTop() +  config.titleHeight / 2, textPaint),
                    textPaint);

            c.restore();
        }
    }

    private boolean isSectionHeader(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter!=null && parent.getAdapter() instanceof AZBaseAdapter){
            AZBaseAdapter azAdapter = (AZBaseAdapter)parent.getAdapter();
            if (azAdapter.getItems()!=null && !azAdapter.getItems().isEmpty()){
                int position = parent.getChildAdapterPosition(view);
                // A position of NO_POSITION (-1) is neither 0 nor positive, so a detached row is
                // never treated as a header.
                return position == 0 || position > 0 && azAdapter.getItems().get(position) != null &&
                        !azAdapter.getTitle(position).equals(azAdapter.getTitle(position - 1));
            }
        }
        return false;
    }

    /**
     * 绘制Title
     */
    private void drawTitle(Canvas c, RecyclerView parent, View view, String title) {
        RecyclerView.LayoutParams titleLp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The band sits just above the row, from titleHeight above its top (less bottomMargin)
        // down to that edge, which is the space getItemOffsets reserved.
        c.drawRect(parent.getPaddingLeft(), view.getTop() - titleLp.bottomMargin - config.titleHeight,
                parent.getWidth() - parent.getPaddingRight(),
                view.getTop() - titleLp.bottomMargin, bgPaint);
        c.drawText(title, parent.getPaddingLeft()  + view.getPaddingLeft() + config.leftPadding,
                AZUtils.getTextBaseline(view.getTop() - titleLp.bottomMargin - config.titleHeight / 2,
                        textPaint), textPaint);
    }

    /**
     * Holds the header style. Its fields are package-private so the decoration reads them
     * directly.
     */
    public static class DecorationConfig {
        int titleHeight;
        int leftPadding;
        int textSize;
        int textColor;
        int bgColor;
        Context context;
        public DecorationConfig(Context context) {
            this.context = context;
            // The defaults are a 30dp band, 8dp text inset and 14sp text, converted to pixels with
            // this context's display metrics.
            titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    this.context.getResources().getDisplayMetrics());
            leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    this.context.getResources().getDisplayMetrics());
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    this.context.getResources().getDisplayMetrics());
            textColor = Color.parseColor("#FF000000");
            bgColor = Color.parseColor("#FFDFDFDF");
        }
        /**
         * Colour setters take raw ARGB ints, while the size setters take dp or sp and convert at
         * call time. Each setter returns this for chaining.
         */
        public DecorationConfig setBgColor(int color) {
            bgColor = color;
            return this;
        }
        public DecorationConfig setTitleHeight(int dp) {
            titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
            return this;
        }
        public DecorationConfig setTextColor(int color) {
            textColor = color;
            return this;
        }
        public DecorationConfig setLeftPadding(int dp) {
            leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    this.context.getResources().getDisplayMetrics());
            return this;
        }
        public DecorationConfig setTextSize(int sp) {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    this.context.getResources().getDisplayMetrics());
            return this;
        }
    }
}
