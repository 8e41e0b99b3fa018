/*
 * Stand-in for DanmakuFlameMaster's IDanmakus (master.flame.danmaku), which no registry serves:
 * a collection of danmaku.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
