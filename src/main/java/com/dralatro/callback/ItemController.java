/*
 * A pair of no-argument calls, start and stop, that an item implements.
 */
package com.dralatro.callback;

/**
 * Item的播放动画的控制
 */
public interface ItemController {
    void start();
    void stop();
}
