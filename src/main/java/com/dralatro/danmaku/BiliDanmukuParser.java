package com.dralatro.danmaku;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parser for danmaku data in the Bilibili format. No danmaku file is loaded by this app (danmaku
 * come live through DanmakuHelper.addDanmaku), so it gives an empty Danmakus.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        return new Danmakus();
    }
}
