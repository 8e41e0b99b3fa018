/*
 * Sets up a danmaku view with an empty parser and a DanmakuContext for right-to-left scrolling
 * items, then turns LiveMessage objects into danmaku items and adds them to the view. addDanmaku
 * either converts a message at once or, for live messages, posts it to a background HandlerThread
 * started in the constructor, whose handler calls addDanmakuByLiveMessage. Each item keeps its
 * LiveMessage as its tag, which lets BackgroundCacheStuffer outline the user's own messages, and
 * the cache proxy clears that tag when the library releases the item. release stops the background
 * thread.
 */
package com.dralatro.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spanned;

import com.dralatro.data.LiveMessage;
import com.dralatro.publictutorsplanpush.R;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuHelper{

    /**
     * Multiplier handed to setScrollSpeedFactor.
     */
    private static final float SPEED = 1.5f;
    private static final int MAX_LINE = 6;//设置最大显示行数
    /**
     * Message text longer than this many characters is cut and ends with "...".
     */
    private static final int MAX_LENGTH = 20;
    /**
     * Delay in milliseconds between the view's current time and the time an item is scheduled to
     * show.
     */
    private static final int DURATION = 500;
    /**
     * Passed to setDanmakuMargin.
     */
    private static final int MARGIN = 12;
    private final IDanmakuView mDanmakuView;
    //负责解析数据，数据源可以是file，也可以是stream
    private final BaseDanmakuParser mParser;
    private final Context                      mContext;

    private int                                mDanmakuTextSize;
    private final DanmakuContext mDanmakuContext;

    /**
     * 初始化所需控件
     *
     * @param context  上下文
     * @param danmakuView 弹幕视图
     */
    public DanmakuHelper(@NonNull Context context, @NonNull IDanmakuView danmakuView) {
        mContext = context;
        // The dimension resource comes back in pixels and is truncated to int; every item uses it
        // as its textSize.
        mDanmakuTextSize = (int) mContext.getResources().getDimension(R.dimen.default_text_size_middle);//设置弹幕字体大小
        mDanmakuView = danmakuView;
        //弹幕配置
        mDanmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();//设置最大显示行数
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, MAX_LINE);//滚动弹幕最大显示6行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();//设置是否禁止重叠
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(5, true);
        mDanmakuContext
                .setDanmakuStyle(1, 3)
                //设置弹幕样式
                .setDuplicateMergingEnabled(false)//是否启用合并重复弹幕
                .setScrollSpeedFactor(SPEED)//设置弹幕滚动速度系数,只对滚动弹幕有效
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter)//绘制背景使用BackgroundCacheStuffer

                .setMaximumLines(maxLinesPair)

                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(MARGIN);//设置禁止重叠
        // A null stream yields a parser with no items, so everything the view shows comes from
        // addDanmaku.
        mParser = createParser(null);
        mDanmakuView.prepare(mParser, mDanmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
        // The thread must be started before the handler is built, because getLooper returns a
        // looper only for a running thread.
        liveAddHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        liveAddHandlerThread.start();
        addDanmakuHandler = new Handler(liveAddHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the background thread; any obj that is not a LiveMessage is ignored, and
                // items added here are marked live.
                if (msg.obj != null && msg.obj instanceof LiveMessage) {
                    addDanmakuByLiveMessage((LiveMessage) msg.obj, true);
                }
            }
        };
    }

    /**
     * With a stream, loads it through the library's Bili loader and feeds the resulting data
     * source to BiliDanmukuParser. An IllegalDataException is only printed, and parsing goes on
     * with whatever data source the loader returns. The constructor is the only caller and passes
     * null.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * Instance field initializers run before the constructor body, so this proxy already exists
     * when the constructor passes it to setCacheStuffer.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 释放弹幕关联的消息
            danmaku.tag = null;
        }
    };

    /**
     * Bound to the background looper in the constructor; addDanmaku with islive true posts here.
     */
    public Handler addDanmakuHandler;
    private static String HANDLER_THREAD_NAME = "liveAddDanmakuThreadHandler";
    private HandlerThread liveAddHandlerThread;
    /**
     * What code used by addDanmaku; the handler checks only the obj type, not what.
     */
    public static int HANDLER_ADD_DANMAKU_WHAT = 1;

    /**
     * With islive true, the message is queued and the call returns at once. Otherwise the item is
     * built on the caller's thread and has isLive false.
     */
    public void addDanmaku(LiveMessage liveMessage, boolean islive) {
        if (islive) {
            Message message = addDanmakuHandler.obtainMessage(HANDLER_ADD_DANMAKU_WHAT, liveMessage);
            addDanmakuHandler.sendMessage(message);
        } else {
            addDanmakuByLiveMessage(liveMessage, false);
        }
    }

    /**
     * 释放弹幕控件
     */
    public void release() {
        // Looper quit drops messages still queued, so pending live messages are never added.
        liveAddHandlerThread.quit();
    }
    /**
     * 添加弹幕内容
     */
    public void addDanmakuByLiveMessage(LiveMessage liveMessage, boolean islive){
        // A null message or null or empty content adds nothing.
        if (liveMessage == null || liveMessage.messageContent == null || liveMessage.messageContent.isEmpty()) {
            return;
        }
        //从工厂通过当前的弹幕类型获得一个弹幕实例
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        String content = liveMessage.messageContent;
        // E.g. a 25-character message becomes its first 20 characters plus "...", 23 in all; a
        // message of exactly 20 is kept as is.
        if (content.length() > MAX_LENGTH) {
            content = content.substring(0, MAX_LENGTH);
            content += "...";
        }
        danmaku.text = content;//这是弹幕的具体内容
        // BackgroundCacheStuffer reads this tag to decide the green outline; the proxy's
        // releaseResource sets it back to null.
        danmaku.tag = liveMessage;
        danmaku.priority = 0;
        // BackgroundCacheStuffer trims half of this, 8 pixels, from each side of the background.
        danmaku.padding = 16;
        danmaku.isLive = islive;
        // E.g. a current time of 10000 ms schedules the item at 10500 ms.
        danmaku.setTime(mDanmakuView.getCurrentTime() + DURATION); //在当前时间500ms后显示该弹幕
        danmaku.textSize = mDanmakuTextSize;
        danmaku.textColor = Color.WHITE;
        //添加弹幕到显示列表
        mDanmakuView.addDanmaku(danmaku);
    }
}
