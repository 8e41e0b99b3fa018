/*
 * Draws each danmaku's background as a translucent grey rounded rectangle. When the item's tag is
 * a LiveMessage whose userId matches the current user's uid, it also draws a green outline over
 * the same rectangle. It extends the library's spanned cache stuffer, passes measurement straight
 * to it and draws no text stroke. One Paint field is reused across calls, so each draw sets the
 * style and color it needs.
 */
package com.dralatro.danmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.dralatro.app.MyApplication;
import com.dralatro.data.LiveMessage;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    /**
     * Shared by every drawBackground call; the fill step resets style and color because the
     * previous call may have left it in green stroke mode with width 2.
     */
    final Paint paint = new Paint();

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);
    }

//该方法可以是空实现，在给颜色描边的时候会用到，这里没有实现
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }


    //该方法用来绘制背景
    @Override
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(128, 128, 128, 128));
        // Half the padding is trimmed from each horizontal side and 8 pixels from top and bottom,
        // with a corner radius of half the item height for rounded ends; e.g. padding 16,
        // paintWidth 200, left 0 gives x from 8 to 192.
        int padding = danmaku.padding;
        //绘制半透明灰色圆角背景
        canvas.drawRoundRect(new RectF(left+padding/2, top+8f,
                danmaku.paintWidth+left-padding/2, danmaku.paintHeight+top-8f), danmaku.paintHeight/2f, danmaku.paintHeight/2f, paint);
        LiveMessage liveMessage;
        // A tag that is not a LiveMessage throws ClassCastException here, so the item keeps only
        // the grey fill.
        try {
            liveMessage = ((LiveMessage)danmaku.tag);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The uid is compared as its decimal string, so only the current user's messages get the
        // outline.
        if (liveMessage.userId == null
                || !liveMessage.userId.equals(MyApplication.getInstance().getMyUid() + "")) {
            return;
        }

        //自己发送的弹幕加绿色描边
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
        canvas.drawRoundRect(new RectF(left+padding/2, top+8f,
                danmaku.paintWidth+left-padding/2, danmaku.paintHeight+top-8f),
                danmaku.paintHeight/2f, danmaku.paintHeight/2f, paint);

    }
}
