/*
 * Reserves a top offset for each item and paints that strip in one colour. getItemOffsets and
 * onDraw both take the strip's height from gapAbove, so the painted area always matches the
 * reserved space.
 */
package com.dralatro.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured gap above every item of a vertical list; the first item's gap is the extra padding
 * alone.
 */
public class ListItemDivideDecoration extends RecyclerView.ItemDecoration {
    private final int mDividerHeight;
    private final Paint mPaint = new Paint();
    /**
     * This is 0 until it is set, so by default the first item has no gap and nothing is painted
     * above it.
     */
    private int mFirstExtraPadding;

    public ListItemDivideDecoration(int dividerHeight, int color) {
        mDividerHeight = dividerHeight;
        mPaint.setColor(color);
    }

    public void setFirstExtraPadding(int firstExtraPadding) {
        mFirstExtraPadding = firstExtraPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, gapAbove(parent, view), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip ends at the top of the child's margin box, where the offset area begins.
            int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            // The strip runs across the list's content width, from the left padding to the right
            // padding.
            c.drawRect(left, bottom - gapAbove(parent, child), right, bottom, mPaint);
        }
    }

    private int gapAbove(RecyclerView parent, View child) {
        // A child with no adapter position (-1, while it is being removed) counts as an ordinary
        // row and gets mDividerHeight.
        return parent.getChildAdapterPosition(child) == 0 ? mFirstExtraPadding : mDividerHeight;
    }
}
