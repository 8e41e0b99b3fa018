/*
 * Pull-to-refresh wrapper around a vertical RecyclerView. Pulling from the top is allowed only
 * when the first item is fully shown. Pulling from the bottom is allowed only when the last item
 * is fully shown and its bottom reaches the footer. Both checks cast the layout manager to
 * LinearLayoutManager, and the end check reads the adapter, so both must be set.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class CoorPullToRefreshRecyclerView extends PullToRefreshRecyclerView {

    Point screenSize = null;


    public CoorPullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public CoorPullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public CoorPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoorPullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle
            animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context,
                                                 AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }


    @Override
    protected boolean isReadyForPullEnd() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRefreshableView().getLayoutManager();
        // The last adapter position. For example, 20 items give 19.
        int lastItemPosition = getRefreshableView().getAdapter().getItemCount() - 1;
            // An empty adapter gives -1, so the end pull is never ready.
            boolean lastItemVisible = lastItemPosition >= 0 && layoutManager.findLastCompletelyVisibleItemPosition() == lastItemPosition;
            if (lastItemVisible) {
                /** 如果最后一个完整可见,则检查最后一个视图的底部是否不小于底部加载布局的顶部 */
                View childView = getRefreshableView().getChildAt(lastItemPosition - layoutManager.findFirstVisibleItemPosition());
                return childView.getBottom() >=getFooterLayout().getTop();
            } else {
                return false;
            }

    }

    /**
     * 是否可以开始滑动,判断第一个条目显示的是否完整
     */
    @Override
    protected boolean isReadyForPullStart() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRefreshableView()
                .getLayoutManager();
        // With no items this returns RecyclerView.NO_POSITION (-1), so the start pull is not ready
        // either.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }
}
