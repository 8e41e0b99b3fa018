/*
 * Stand-in for DanmakuFlameMaster's DanmakuContext (master.flame.danmaku), which no registry serves:
 * the settings of a danmaku view; plain: it holds what is set on it.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * Stores each setting it is given and applies none of them; the library's DanmakuContext also
 * passes its settings on to its displayer and notifies its listeners of each change.
 */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    BaseCacheStuffer mCacheStuffer;
    private int mStyle;
    private float[] mStyleValues;
    private boolean mDuplicateMerging;
    private float mScrollSpeedFactor = 1f;
    private BaseCacheStuffer.Proxy mCacheStufferProxy;
    private Map<Integer, Integer> mMaximumLines;
    private Map<Integer, Boolean> mPreventOverlapping;
    private int mMargin;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        mStyle = style;
        mStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        mDuplicateMerging = enable;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        mScrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        mCacheStuffer = cacheStuffer;
        mCacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        mMaximumLines = maxLinesPair;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPair) {
        mPreventOverlapping = preventPair;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        mMargin = margin;
        return this;
    }

    /** The stuffer that measures and draws each danmaku, or null. */
    public BaseCacheStuffer getCacheStuffer() {
        return mCacheStuffer;
    }
}
