/*
 * Gives every item the same four offsets, so neighbouring vertical items end up mBottom + mTop
 * pixels apart.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same fixed offsets around every item, in pixels.
 */
public class FixedItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public FixedItemDecoration(Context context, int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No item is singled out, so the first and last items get the same offsets as the rest.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
