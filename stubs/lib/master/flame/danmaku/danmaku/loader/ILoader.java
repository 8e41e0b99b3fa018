/*
 * Stand-in for DanmakuFlameMaster's ILoader (master.flame.danmaku), which no registry serves:
 * reads danmaku data from a stream into a data source.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

    void load(InputStream in) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
