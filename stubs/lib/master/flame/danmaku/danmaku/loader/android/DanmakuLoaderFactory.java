/*
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (master.flame.danmaku), which no registry serves:
 * makes a loader for a data format; plain: every loader reads the
 * stream's bytes as they are.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /**
     * The tag is ignored, so every tag gets a loader here; the library returns null for a tag it
     * does not know.
     */
    public static ILoader create(String tag) {
        return new ILoader() {
            private byte[] mData;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    mData = out.toByteArray();
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                final byte[] data = mData;
                return new IDataSource<byte[]>() {
                    @Override
                    public byte[] data() {
                        return data;
                    }
                };
            }
        };
    }
}
