/*
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku), which no registry serves:
 * turns a data source into danmaku.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    protected abstract IDanmakus parse();
}
