/*
 * Draws a horizontally centred row of count page markers at the bottom of the view: the marker at
 * currentPosition is filled with selectedColor and the rest are outlined in noSelectedColor. The
 * constructor reads pixel sizes from dimension resources, then lets styled attributes override
 * those sizes, the shape and the colors, and finally builds the one Paint that onDraw restyles for
 * each marker. onDraw computes firstLeft and drawTop, which getCurrentItemLeft and onTouchEvent
 * then reuse, so touch hit-testing depends on the geometry of the last draw. A press near a marker
 * reports its index to OnItemTouchedListener, and the view itself does not change currentPosition.
 */
package com.dralatro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dralatro.publictutorsplanpush.R;

/**
 * {@link android.support.v4.view.ViewPager} 的位置选择器
 *
 * 可设置形状和颜色
 */

public class PagerSelectorView extends View {

    /**
     * 总数
     */
    private int count = 0;
    /**
     * 当前位置
     */
    private int currentPosition = 0;

    /**
     * 单个子项宽度
     */
    private int itemWidth;
    /**
     * 子项间隔
     */
    private int divideMargin;
    /**
     * 子项高度
     */
    private int itemHeight;

    /**
     * 边框宽度
     */
    int strokeWidth;
    /**
     * 未选中时颜色
     */
    int noSelectedColor = 0xff000000;
    /**
     * 选中时颜色
     */
    int selectedColor = 0xff000000;

    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 第一个子项左值
     */
    private int firstLeft;
    /**
     * 绘制顶部值
     */
    private int drawTop;
    /**
     * 绘制底部外边距
     */
    int itemMarginBottom;
    /**
     * 触摸时Y方向偏移量
     */
    private int touchOffsetY;

    /**
     * 椭圆相关
     */
    private RectF tempRectF = new RectF();

    /**
     * 形状
     */
    private int shape = 0;

    /**
     * 圆角矩形X半径
     */
    private int radiusX;
    /**
     * 圆角矩形Y半径
     */
    private int radiusY;

    /**
     * Notified on ACTION_DOWN with the index of the marker that was hit; while it is null, every
     * touch goes straight to View's default handling.
     */
    private OnItemTouchedListener onItemTouchedListener;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public PagerSelectorView(Context context) {
        this(context, null);
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param attrs   相关属性
     */
    public PagerSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造
     *
     * @param context      上下文
     * @param attrs        相关属性
     * @param defStyleAttr 应用到View全部类型的theme
     */
    public PagerSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The int casts truncate fractional pixel sizes; getDimensionPixelOffset for the stroke
        // truncates as well.
        itemWidth = (int) getResources().getDimension(R.dimen.home_page_pager_selector_item_width);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.home_page_pager_selector_stroke_width);
        itemHeight = (int) getResources().getDimension(R.dimen.home_page_pager_selector_item_height);
        divideMargin = (int) getResources().getDimension(R.dimen.home_page_pager_selector_divide_margin);
        touchOffsetY = (int) getResources().getDimension(R.dimen.home_page_pager_selector_touch_offset_Y);
        itemMarginBottom = 0;
        count = 0;

        // Values from the XML attributes or from the defStyleAttr theme style override the
        // resource defaults read just above.
        TypedArray customAttrArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSelectorView, defStyleAttr, 0);
        int size = customAttrArray.getIndexCount();
        // Only attributes that are actually set are visited; getIndex returns each one's position
        // in the PagerSelectorView styleable array, so every case number depends on the order in
        // which the attributes are declared there.
        for (int i = 0; i < size; i++) {
            int index = customAttrArray.getIndex(i);
            switch (index) {
                /**
                 * 形状
                 *
                 * Rectangle = 0,矩形(默认)
                 *
                 * Circle =1,圆形
                 *
                 * Oval = 2,椭圆
                 *
                 * RoundRect = 3;圆角矩形
                 */
                case 0:
                    shape = customAttrArray.getInteger(index, 0);
                    break;
                /**
                 * 圆角矩形X方向半径
                 */
                case 1:
                    radiusX = (int) customAttrArray.getDimension(index, 0);
                    break;
                /**
                 * 圆角矩形Y方向半径
                 */
                case 2:
                    radiusY = (int) customAttrArray.getDimension(index, 0);
                    break;
                /**
                 * 宽度
                 */
                case 3:
                    itemWidth = (int) customAttrArray.getDimension(index,
                            getResources().getDimension(R.dimen.home_page_pager_selector_item_width));
                    break;
                /**
                 * 高度
                 */
                case 4:
                    itemHeight = (int) customAttrArray.getDimension(index,
                            getResources().getDimension(R.dimen.home_page_pager_selector_item_height));
                    break;
                /**
                 * 边框宽度
                 */
                case 5:
                    strokeWidth = customAttrArray.getDimensionPixelOffset(index,
                            getResources().getDimensionPixelSize(R.dimen.home_page_pager_selector_stroke_width));
                    break;
                /**
                 * 间隔
                 */
                case 6:
                    divideMargin = (int) customAttrArray.getDimension(index,
                            getResources().getDimension(R.dimen.home_page_pager_selector_divide_margin));
                    break;
                /**
                 * 触摸时Y方向增量
                 */
                case 7:
                    touchOffsetY = (int) customAttrArray.getDimension(index,
                            getResources().getDimension(R.dimen.home_page_pager_selector_touch_offset_Y));
                    break;
                /**
                 * 选中颜色
                 */
                case 8:
                    // The fallback color is opaque black, the same as the field initializers.
                    selectedColor = customAttrArray.getColor(index, 0xff000000);
                    break;
                /**
                 * 未选中颜色
                 */
                case 9:
                    noSelectedColor = customAttrArray.getColor(index, 0xff000000);
                    break;
                /**
                 * 绘制底部外边距
                 */
                case 10:
                    itemMarginBottom = (int) customAttrArray.getDimension(index, 0);
                    break;

                default:
                    break;
            }
        }
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // point.
        customAttrArray.recycle();

        // One Paint is shared by all markers; onDraw sets its style and color for each marker
        // before drawing, so the color set here is always replaced.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(noSelectedColor);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * The shape setters change geometry but do not call invalidate, so the change appears only on
     * the next redraw.
     */
    public void setShapeRectangle(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        shape = 0;
    }

    /**
     * A circle uses a square box with side 2 * radius; for example, radius 6 gives a 12 by 12 box.
     */
    public void setShapeCircle(int radius) {
        itemWidth = radius * 2;
        itemHeight = radius * 2;
        shape = 1;
    }

    /**
     * The bounding box is twice each radius; these radii are not stored, whereas setShapeRoundRect
     * keeps rx and ry as corner radii.
     */
    public void setShapOval(int radiusX, int radiusY) {
        itemWidth = radiusX * 2;
        itemHeight = radiusY * 2;
        shape = 2;
    }

    public void setShapeRoundRect(int width, int height, int rx, int ry) {
        itemWidth = width;
        itemHeight = height;
        radiusX = rx;
        radiusY = ry;
        shape = 3;
    }


    public int getDivideMargin() {
        return divideMargin;
    }

    public void setDivideMargin(int divideMargin) {
        this.divideMargin = divideMargin;
    }

    public int getCount() {
        return count;
    }

    /**
     * This neither redraws nor clamps currentPosition; if currentPosition lies outside 0..count-1,
     * no marker matches it and every marker is drawn as an outline.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Triggers a redraw; the value is not range-checked, as noted for setCount.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With count 0 nothing is drawn, and firstLeft and drawTop keep their values from the
        // previous draw.
        if (count > 0) {
            // The row centres the markers plus the gaps between them; for example, width 300,
            // count 3, itemWidth 20 and divideMargin 10 give a row of 3*20 + 2*10 = 80, so
            // firstLeft = (300 - 80) / 2 = 110.
            firstLeft = (getWidth() - (count * itemWidth + (count - 1) * divideMargin)) / 2;
            // The markers rest at the bottom edge, raised by itemMarginBottom; drawTop becomes
            // negative when the view is shorter than itemHeight plus that margin.
            drawTop = getHeight() - itemHeight - itemMarginBottom;

            for (int i = 0; i < count; i++) {
                if (i == currentPosition) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(selectedColor);

                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(noSelectedColor);
                }

                // Continuing the example, marker 1 starts at 110 + 20 + 10 = 140.
                int rectLeft = getCurrentItemLeft(i, 0);
                switch (shape) {
                    case 0://Rectangle
                        canvas.drawRect(rectLeft, drawTop, rectLeft + itemWidth, drawTop + itemHeight, paint);
                        break;
                    case 1://Circle
                        float radius;
                        if (i != currentPosition) {
                            // An outlined circle shrinks by half the stroke width so that the
                            // centred stroke stays inside the box; for example, a box of 20 with
                            // stroke 2 gives radius 9, and the outer edge reaches 10.
                            radius = (Math.min(itemWidth, itemHeight) - strokeWidth) / 2.0f;
                        } else {
                            // The filled circle spans the whole box; integer division drops the
                            // half pixel for odd sizes, so 21 gives 10.
                            radius = Math.min(itemWidth, itemHeight) / 2;
                        }
                        canvas.drawCircle(itemWidth / 2 + rectLeft, drawTop + itemHeight / 2, radius,
                                paint);
                        break;
                    case 2://Oval
                        // A single RectF is reused so that drawing allocates no objects for each
                        // marker.
                        tempRectF.set(rectLeft, drawTop, rectLeft + itemWidth, drawTop + itemHeight);
                        canvas.drawOval(tempRectF, paint);
                        break;
                    case 3://RoundRect
                        tempRectF.set(rectLeft, drawTop, rectLeft + itemWidth, drawTop + itemHeight);
                        canvas.drawRoundRect(tempRectF, radiusX, radiusY, paint);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取当前子项左值
     */
    private int getCurrentItemLeft(int position, int base) {
        // base is an extra offset added to every marker; both callers pass 0.
        return firstLeft + base + itemWidth * position + divideMargin * position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onItemTouchedListener == null) {
                    isConsume = super.onTouchEvent(event);
                    break;
                }

                // Hit zones are built from firstLeft and drawTop as the last onDraw left them, so
                // before the first draw they are measured from 0.
                float x = event.getX();
                float y = event.getY();
                // The horizontal slack equals the gap between markers.
                int touchOffSetX = divideMargin;
                Log.e("ContentValues", "onTouchEvent: x" + x + " y " + y);
                for (int i = 0; i < count; i++) {
                    int iLeft = getCurrentItemLeft(i, 0);

                    // The first marker also accepts the gap to its left, and every later marker
                    // accepts itself plus the gap to its right, so the zones tile the row without
                    // overlap; in the example, marker 0 takes x in (100, 140) and marker 1 takes x
                    // in (140, 170), with the bounds themselves excluded.
                    if (i == 0) {
                        if (x > iLeft - touchOffSetX && x < iLeft + itemWidth + touchOffSetX) {
                            // Vertically, each zone extends touchOffsetY above and below the
                            // marker.
                            if (y > drawTop - touchOffsetY && y < drawTop + itemHeight + touchOffsetY) {
                                if (onItemTouchedListener != null) {
                                    onItemTouchedListener.onItemSelectedByTouch(i);
                                }
                                // Returning true for ACTION_DOWN makes this view the target for
                                // the rest of the gesture.
                                isConsume = true;
                                break;
                            }
                        }
                    } else {
                        if (x > iLeft && x < iLeft + itemWidth + touchOffSetX) {
                            if (y > drawTop - touchOffsetY && y < drawTop + itemHeight + touchOffsetY) {
                                if (onItemTouchedListener != null) {
                                    onItemTouchedListener.onItemSelectedByTouch(i);
                                }
                                isConsume = true;
                                break;
                            }
                        }
                    }
                }

                // A press that hits no marker gets View's default handling.
                if (!isConsume) {
                    isConsume = super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isConsume = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                isConsume = super.onTouchEvent(event);
                break;
            default:
                isConsume = super.onTouchEvent(event);
                break;
        }
        return isConsume;
    }

    public OnItemTouchedListener getOnItemTouchedListener() {
        return onItemTouchedListener;
    }

    public void setOnItemTouchedListener(OnItemTouchedListener onItemTouchedListener) {
        this.onItemTouchedListener = onItemTouchedListener;
    }

    /**
     * Receives the index of the pressed marker; the listener decides whether to call
     * setCurrentPosition.
     */
    public interface OnItemTouchedListener {
        void onItemSelectedByTouch(int position);
    }
}
