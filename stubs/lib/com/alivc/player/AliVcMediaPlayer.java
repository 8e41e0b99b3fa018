/*
 * Stand-in for the Aliyun player SDK's AliVcMediaPlayer (com.alivc.player), which no registry
 * serves. Plain: it renders nothing and reads no stream. init keeps the app's AccessKeyCallback;
 * a player given a URL reports prepared on the main thread and then counts as playing until it is
 * stopped or destroyed.
 */
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class AliVcMediaPlayer {

    public interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    private static AccessKeyCallback sAccessKeyCallback;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerPreparedListener mPreparedListener;
    private String mUrl;
    private boolean mPlaying;

    public static void init(Context context, String businessId, AccessKeyCallback callback) {
        sAccessKeyCallback = callback;
    }

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void prepareAndPlay(final String url) {
        mUrl = url;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url.equals(mUrl)) {
                    mPlaying = true;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared();
                    }
                }
            }
        });
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void stop() {
        mUrl = null;
        mPlaying = false;
    }

    public void destroy() {
        stop();
        mPreparedListener = null;
    }
}
