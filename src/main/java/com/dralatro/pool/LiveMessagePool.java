/*
 * Keeps one shared, unbounded stack of spare LiveMessage objects for reuse: obtain pops one or
 * makes a new one, and recycle pushes it back.
 */
package com.dralatro.pool;

import android.support.annotation.NonNull;

import com.dralatro.data.LiveMessage;

import java.util.LinkedList;

public enum LiveMessagePool implements PoolInterface<LiveMessage> {

    INSTANCE;

    private LinkedList<LiveMessage> liveMessagePoolList = new LinkedList<>();

    @Override
    public LiveMessage obtain() {
        LiveMessage liveMessage;
        synchronized (this) {
            // push and poll both work at the list head, so reuse is last-in, first-out.
            liveMessage = liveMessagePoolList.poll();
        }
        if (liveMessage == null) {
            liveMessage = new LiveMessage();
        }
        liveMessage.defaultInit();
        return liveMessage;
    }

    @Override
    public void recycle(@NonNull LiveMessage liveMessage) {
        liveMessage.defaultRelease();
        synchronized (this) {
            liveMessagePoolList.push(liveMessage);
        }
    }
}
