/*
 * A RecyclerView that fades the letters cut off at its horizontal edges. After every draw and
 * every scroll change, it resets each attached child to normal drawing. It then marks the first
 * and last attached children as border items when they stick out of the visible range [scrollX,
 * scrollX + width]. It passes the visible part of each as bounds to LabelTextVew.setIsBorder. If
 * the layout manager is missing, or is not a LinearLayoutManager, the pass logs or returns without
 * touching the children.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 单词标注的列表
 * 列表动态控制每个TextView的视觉效果，
 * 需要单独对第一个和最后一位的字母特殊处理，如果她们一部分不在屏幕内，他们会渐显
 */

public class LabelRecyclerView extends RecyclerView {

    private final String TAG = "Label";

    public LabelRecyclerView(Context context) {
        super(context,null, 0);
    }

    public LabelRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the border pass after each normal draw, so the fade follows every frame.
     */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        shadeBorderItem();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l,t,oldl,oldt);
        shadeBorderItem();
    }


    /**
     * Positions come from child getLeft/getRight, in this view's coordinates, compared against the
     * scroll window. Example: scrollX 0, width 300, last child left 280 and right 320. Since 320 >
     * 300, it becomes setIsBorder(280, 300).
     */
    private void shadeBorderItem(){
        LinearLayoutManager layoutManager;
        try {
            layoutManager = (LinearLayoutManager)getLayoutManager();
            if(layoutManager == null) {
                return;
            }
        }catch (ClassCastException e){
            Log.i(TAG , "the layoutManager of LabelRecyclerView must be a LinearLayoutManager  " + e);
            e.printStackTrace();
            return;
        }

        //还原Item的样式
        for(int i=0 ; i<layoutManager.getChildCount() ; i++){
            // The reset comes before the marking, so a child that was faded on the last pass but
            // is now fully inside draws normally again.
            LabelTextVew child=(LabelTextVew)getChildAt(i);
            child.setNotBorder();
        }

        LabelTextVew childFirst;
        LabelTextVew childLast;
        try {
            // With no children, getChildAt returns null for both indexes, and the method returns
            // early.
            childFirst = (LabelTextVew)getChildAt(0);
            childLast = (LabelTextVew)(getChildAt(getChildCount()-1));
            if(childFirst == null || childLast == null) {
                return;
            }
        }catch (ClassCastException e){
            Log.i(TAG , "the item of LabelRecyclerView must be a LabelTextView  " + e);
            e.printStackTrace();
            return;
        }


        //如果第一个字母超出了边界
        if(childFirst.getLeft()  < getScrollX()){
            // When only one child is attached, both checks can apply to the same view. The second
            // setIsBorder call then replaces the bounds set by the first.
            childFirst.setIsBorder(getScrollX(), childFirst.getRight());
            childFirst.invalidate();
        }
        //最后一个字母超出了边界
        if(childLast.getRight()  > (getScrollX() + getWidth() )){
            childLast.setIsBorder(childLast.getLeft(), (getScrollX() + getWidth()));
            childLast.invalidate();
        }

    }
}
