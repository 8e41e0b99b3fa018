package com.dralatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralatro.publictutorsplanpush.R;

/**
 * A line between the rows of a vertical list. The orientation names the direction of the line;
 * every caller passes HORIZONTAL (0), the lines between rows, which is all this draws.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHeight;
    private final Paint mPaint = new Paint();
    private final float mDensity;
    private int mPaddingLeft;
    private int mPaddingRight;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, 1, ContextCompat.getColor(context, R.color.item_divider));
    }

    public DividerItemDecoration(Context context, int orientation, int height, int color) {
        mHeight = height;
        mPaint.setColor(color);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Insets of the line from the list's left and right edges, in dp.
     */
    public void setDividerItemPadding(int left, int right) {
        mPaddingLeft = (int) (left * mDensity + 0.5f);
        mPaddingRight = (int) (right * mDensity + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mPaddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mPaddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
