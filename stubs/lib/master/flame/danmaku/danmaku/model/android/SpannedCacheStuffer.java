/*
 * Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (master.flame.danmaku), which no registry serves:
 * draws a danmaku's background, then its text.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        paint.setTextSize(danmaku.textSize);
        String text = String.valueOf(danmaku.text);
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = paint.getFontSpacing() + 2 * danmaku.padding;
    }

    /**
     * Draws nothing in this stub, so the text gets no outline; the library's version strokes the
     * text's outline.
     */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        String text = String.valueOf(danmaku.text);
        float baseline = top + danmaku.padding - paint.ascent();
        drawStroke(danmaku, text, canvas, left + danmaku.padding, baseline, paint);
        paint.setColor(danmaku.textColor);
        canvas.drawText(text, left + danmaku.padding, baseline, paint);
    }
}
