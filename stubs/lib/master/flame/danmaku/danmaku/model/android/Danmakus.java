/*
 * Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku), which no registry serves:
 * a collection of danmaku (the parsers here give it empty).
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
