/*
 * Spreads fixed-width RecyclerView items evenly across the row. The unused width is split into
 * equal left and right offsets per item, with fixed top and bottom margins.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalAverageItemDecoration extends RecyclerView.ItemDecoration {

    private final int num;
    Context mContext;
    private final int mItemWidth;
    int mParentWidth;
    private final int mMarginBottom;
    private final int mMarginTop;

    public HorizontalAverageItemDecoration(Context context, int num, int itemWidth, int parentDefaultWidth, int marginTop, int marginBottom) {
        this.num = num; //每行显示的数目
        this.mContext = context;
        this.mItemWidth = itemWidth;
        this.mParentWidth = parentDefaultWidth;
        this.mMarginBottom = marginBottom;
        this.mMarginTop = marginTop;
    }

    //计算item的偏移，默认按水平方向排布
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        super.getItemOffsets(outRect, view, parent, state);

        // When fewer items exist than num, the space is split among the items actually present.
        int realNum = num;
        if (parent.getAdapter().getItemCount() < num) {
            realNum = parent.getAdapter().getItemCount();
        }
        //获取RecyclerView的宽度
        if (parent.getWidth() != 0) {
            mParentWidth = parent.getWidth();
        }
        //计算剩余宽度，单位padding间隔为（剩余宽度除以数目）除以二
        int leaveWidth = mParentWidth - mItemWidth * realNum - parent.getPaddingLeft() -
                parent.getPaddingRight();
        // If the items do not fit, the offsets stay as the base class set them.
        if (leaveWidth >= 0) {
            //设置x方向padding，可垂直滚动时右侧取负值
            int dir = 1;
            if (parent.getLayoutManager().canScrollHorizontally()) {
                dir = 1;
            } else if (parent.getLayoutManager().canScrollVertically()) {//列换行的情况
                dir = -1;
            }
            // For example, width 1000, item width 200, 4 items and no padding leave 200, so each
            // side gets 200/4/2 = 25. Integer division drops remainders, and vertically scrolling
            // layouts get -25 on the right.
            outRect.left = leaveWidth / realNum / 2;
            outRect.right = outRect.left * dir;
            outRect.top = mMarginTop;
            outRect.bottom = mMarginBottom;
        }
    }
}
