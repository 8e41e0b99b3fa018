/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku), which no registry serves:
 * the view that shows danmaku.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    long getCurrentTime();

    /** May be called from any thread. */
    void addDanmaku(BaseDanmaku item);
}
