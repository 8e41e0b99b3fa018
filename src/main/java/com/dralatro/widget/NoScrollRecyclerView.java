/*
 * A RecyclerView that, by default, neither intercepts nor handles touches, so it stays fixed while
 * children and parents still get events. setNoScroll(false) restores normal RecyclerView touch
 * handling.
 */
package com.dralatro.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollRecyclerView extends RecyclerView{
    public NoScrollRecyclerView(Context context,
                                @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoScrollRecyclerView(Context context) {
        this(context, null);
    }

    public NoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This defaults to true, so a new instance does not scroll by touch.
     */
    private boolean isNoScroll = true;
    public boolean isNoScroll() {
        return isNoScroll;
    }
    public void setNoScroll(boolean noScroll) {
        isNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return isNoScroll ? false : super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false means the view does not consume the event, so it passes to the parent.
        return isNoScroll ? false : super.onTouchEvent(e);
    }
}
