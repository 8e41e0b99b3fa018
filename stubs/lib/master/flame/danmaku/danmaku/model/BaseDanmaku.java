/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku), which no registry serves:
 * one danmaku: its text, looks and time.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public Object tag;
    public byte priority;
    public int padding;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public float paintWidth;
    public float paintHeight;
    private final int mType;
    private long mTime;

    public BaseDanmaku(int type) {
        mType = type;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
