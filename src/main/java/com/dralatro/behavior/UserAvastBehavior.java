/*
 * Moves and resizes a circular child view as an AppBarLayout inside a CoordinatorLayout scrolls
 * away. layoutDependsOn picks any AppBarLayout as the dependency, and on the first call where both
 * views have a size it reads the toolbar and margin dimensions into fields. onDependentViewChanged
 * then maps the bar's scroll offset linearly to a radius and to left and top margins. Expanded,
 * the child keeps its laid-out width and is centred across the bar. Collapsed, it shrinks to fit
 * the toolbar height and moves to the right end.
 */
package com.dralatro.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.publictutorsplanpush.R;

/**
 * Change Y,X,Width,Height when drag appbarlayout
 */
public class UserAvastBehavior extends CoordinatorLayout.Behavior {

    Context context;
    int statusMargin;       //距离状态栏上方的距离

    /**
     * Total horizontal and vertical travel from expanded to collapsed, and the per-pixel rates
     * that spread that travel over yMaxOffset pixels of scroll.
     */
    int xExpectMaxOffset;
    int yExpectMaxOffset;
    float xExpectOffsetCorrectRate;
    float yExpectOffsetCorrectRate;

    int yMaxOffset;
    int toolBottom;
    int minRadius;
    int originRadius;
    int radiusDif;

    int extraMarginLeft;
    int extraMarginRight;
    int extraMarginTop;
    int extraMarginBottom;

    /**
     * Cleared on the first call where every view has a size, so the dimensions are read only once.
     */
    boolean isNeedInit = true;
    public UserAvastBehavior() {
    }

    public UserAvastBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        // Zero sizes mean layout has not run yet; the check repeats on later calls until all four
        // sizes are non-zero.
        if(dependency instanceof AppBarLayout && isNeedInit && dependency.getHeight() != 0 &&
                dependency.getWidth() != 0 && child.getHeight() != 0 && child.getWidth() != 0){
            isNeedInit = false;

            View toolbar = dependency.findViewById(R.id.toolbar);
            if(toolbar == null){
                return false;
            }

            extraMarginLeft = (int)context.getResources().getDimension(R.dimen.user_page_small_avast_margin_hori);
            extraMarginRight = (int)context.getResources().getDimension(R.dimen.user_page_small_avast_margin_hori);
            extraMarginTop = (int)context.getResources().getDimension(R.dimen.user_page_small_avast_margin_vertical);
            extraMarginBottom = (int)context.getResources().getDimension(R.dimen.user_page_small_avast_margin_vertical);

            // The collapsed radius fills the toolbar height less the vertical margins: for
            // example, a 56 px toolbar with 8 px margins gives (56 − 16) / 2 = 20, and integer
            // division drops any half pixel.
            minRadius = (toolbar.getHeight() - extraMarginTop - extraMarginBottom) / 2;
            originRadius = child.getWidth() / 2;
            radiusDif = originRadius - minRadius;

            toolBottom = toolbar.getBottom();

            // The scroll distance treated as fully collapsed: the app bar's bottom minus the
            // toolbar's bottom.
            yMaxOffset = dependency.getBottom() - toolbar.getBottom();
            xExpectMaxOffset = dependency.getWidth() / 2 - minRadius - extraMarginRight;
            yExpectMaxOffset = yMaxOffset + minRadius + extraMarginBottom;

            // Both rates are divided by yMaxOffset, so at offsetY = yMaxOffset each rate times
            // offsetY gives exactly its expected maximum travel.
            yExpectOffsetCorrectRate = (1f * yExpectMaxOffset) / yMaxOffset;
            xExpectOffsetCorrectRate = (1f * xExpectMaxOffset) / yMaxOffset;

            statusMargin = toolbar.getTop();
        }

        // Returns true for any AppBarLayout, initialised or not, so CoordinatorLayout calls
        // onDependentViewChanged whenever the bar moves.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float offsetY = Math.abs(dependency.getY());
        // The rate is 0 when expanded and 1 after yMaxOffset pixels of scroll; for example, with
        // originRadius 60 and minRadius 20, half scrolled gives a radius of 20 + 40 × 0.5 = 40.
        float offsetRate = offsetY / yMaxOffset;
        int curRadius = (int) (minRadius + (radiusDif) * (1f - offsetRate));
        // At offset 0 this is the bar's bottom minus the radius minus statusMargin. At full
        // offset, the subtracted travel removes yMaxOffset, minRadius and extraMarginBottom. Since
        // 2 × minRadius is the toolbar height less both margins, that leaves toolbar top +
        // extraMarginTop − statusMargin, which is extraMarginTop.
        int curY = (int) (toolBottom + yMaxOffset - yExpectOffsetCorrectRate * offsetY - curRadius - statusMargin);
        // Expanded, the centre sits at half the bar width. Fully collapsed, the left margin is
        // width − 2 × minRadius − extraMarginRight, for example 1080 − 40 − 16 = 1024, so the
        // right edge sits extraMarginRight in from the bar's right end.
        int curX = (int) (dependency.getWidth() / 2 - curRadius + xExpectOffsetCorrectRate * offsetY);
        // The cast requires MarginLayoutParams. Right and bottom are zeroed so that only left, top
        // and the square size place the child.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        marginLayoutParams.leftMargin = curX;
        marginLayoutParams.rightMargin = 0;
        marginLayoutParams.topMargin = curY;
        marginLayoutParams.bottomMargin = 0;
        marginLayoutParams.height = curRadius * 2;
        marginLayoutParams.width = curRadius * 2;
        child.setLayoutParams(marginLayoutParams);
        return true;
    }
}
