/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), which no registry serves.
 * Plain: a View that keeps the danmaku added to it and draws their text, one row each, the newest
 * at the bottom, through the context's cache stuffer; nothing scrolls.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final List<BaseDanmaku> mDanmakus = new ArrayList<>();
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private BaseCacheStuffer mCacheStuffer = new SpannedCacheStuffer();
    private long mStartTime = SystemClock.uptimeMillis();

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parser is ignored here, unlike the library, which loads the parser's danmaku; only the
     * cache stuffer and the start time are taken.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        if (config.getCacheStuffer() != null) {
            mCacheStuffer = config.getCacheStuffer();
        }
        mStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Empty in this stub; the library draws the frame rate on the view.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * The flag is ignored here, while the library turns its drawing cache on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public long getCurrentTime() {
        return SystemClock.uptimeMillis() - mStartTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (mDanmakus) {
            mDanmakus.add(item);
        }
        postInvalidate();
    }

    /** The danmaku added so far, oldest first. */
    public List<BaseDanmaku> getDanmakus() {
        synchronized (mDanmakus) {
            return new ArrayList<>(mDanmakus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight();
        List<BaseDanmaku> danmakus = getDanmakus();
        for (int i = danmakus.size() - 1; i >= 0 && bottom > 0; i--) {
            BaseDanmaku danmaku = danmakus.get(i);
            mCacheStuffer.measure(danmaku, mPaint, false);
            bottom -= danmaku.paintHeight;
            mCacheStuffer.drawDanmaku(danmaku, canvas, 0, bottom, mPaint);
        }
    }
}
