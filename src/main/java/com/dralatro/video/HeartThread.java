package com.dralatro.video;

import android.os.Handler;

/**
 * Sends VideoMessage.HEART to the handler about every 500 ms until pause() ends the thread.
 */
public class HeartThread extends Thread {
    private static final long HEART_INTERVAL = 500;

    private final Handler mHandler;
    private volatile boolean mRunning = true;

    public HeartThread(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        while (mRunning) {
            mHandler.sendEmptyMessage(VideoMessage.HEART);
            try {
                sleep(HEART_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Ends the thread; a new HeartThread is started to resume.
     */
    public void pause() {
        mRunning = false;
        interrupt();
    }
}
