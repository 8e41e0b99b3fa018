/*
 * Subclasses the pull-to-refresh library's RecyclerView variant and passes each of its four
 * constructor forms straight to the library unchanged. It adds no behaviour, so all refresh
 * handling stays in the library class.
 */
package com.dralatro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh RecyclerView (CoorPullToRefreshRecyclerView builds on it): the
 * library's RecyclerView variant, with every constructor.
 */
public class PullToRefreshRecyclerView
        extends com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }
}
