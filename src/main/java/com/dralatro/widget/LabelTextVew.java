/*
 * A TextView that draws its text with an alpha gradient once setIsBorder has marked it as cut by
 * an edge of its parent. The borderLeft and borderRight bounds are in the parent's coordinates,
 * the same space as getLeft and getRight. onDraw decides from them whether the left or right side
 * is cut and builds the matching gradient. setNotBorder returns the view to normal TextView
 * drawing.
 */
package com.dralatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单词标注的单个字母
 */

public class LabelTextVew extends TextView {

    private boolean isBorder;
    int borderLeft,borderRight;
    private final int minTransparent=255;
    /**
     * Keeps the RGB of the text colour and clears its alpha byte, so a computed alpha can be ORed
     * into the top 8 bits.
     */
    private final int mask=0x00ffffff;
    Paint paint=new Paint();
    Rect bound=new Rect();

    public LabelTextVew(Context context) {
        super(context);
    }

    public LabelTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTextVew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 初始化边框参数并通知重绘
     */
    public void setIsBorder(int left,int right){
        // The state is stored and a redraw requested. The fade is only computed later, in onDraw.
        isBorder=true;
        borderLeft=left;
        borderRight=right;
        invalidate();
    }

    /**
     * 设置为非边框状态
     */
    public void setNotBorder(){
        if(isBorder) {
            isBorder = false;
            invalidate();
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if(isBorder) {
            // The paint is copied from the view's current text size and typeface on each draw, so
            // the custom text lines up with what super.onDraw would render.
            paint.setAntiAlias(true);
            paint.setTextSize(getTextSize());
            paint.setTypeface(getTypeface());

            paint.getTextBounds(getText().toString(), 0, getText().length(), bound);
            int textBorderLeft = getLeft() + getPaddingLeft();
            int textBorderRight = getRight() - getPaddingRight();

            int startX,endX;
            int startColor,endColor;
            Shader shader;

            //左边被边界线分开
            if (borderLeft > textBorderLeft && borderLeft <= textBorderRight) {
                // The left side is cut. With width 40 and no padding, and the border 10 px into
                // the view: startX 10, endX 40, persent 0.75. Alpha is (int)(0.75*255) = 191 at
                // the cut, rising to the full colour at the right.
                startX = borderLeft - getLeft();
                endX = getWidth() - getPaddingRight() ;
                float persent = (endX - startX) * 1F / (getWidth() - getPaddingLeft() - getPaddingRight());
                startColor = (int) (persent * 255) << 24 | (mask & (getCurrentTextColor()));
                endColor=getCurrentTextColor();

            //右边被边界线分开
            } else if (borderRight < textBorderRight && borderRight >= textBorderLeft) {
                // This mirrors the left case: full colour at the left padding, fading to the
                // reduced alpha at the right cut.
                startX = getPaddingLeft();
                endX = borderRight - getLeft();
                float persent = (endX - startX) * 1F / (getWidth() - getPaddingLeft() - getPaddingRight());
                startColor = getCurrentTextColor();
                endColor = (int) (persent * 255) << 24 | (mask & (getCurrentTextColor()));

            }else{
                // A border that does not fall inside the text area leaves the normal drawing in
                // place.
                super.onDraw(canvas);
                return;
            }

            //添加渐变
            shader= new LinearGradient(startX, getPaddingTop(), endX, getHeight() - getPaddingBottom(), startColor, endColor, Shader.TileMode.CLAMP);
            // The gradient runs from the top of the cut point to the bottom of the far end, so it
            // is slightly diagonal. CLAMP keeps the end colours beyond that segment.
            paint.setShader(shader);

            //居中向左对齐
            canvas.drawText(getText(),0,getText().length(),getPaddingLeft()+bound.left,getBaseline(),paint);

        }else{
            super.onDraw(canvas);
        }

    }
}
