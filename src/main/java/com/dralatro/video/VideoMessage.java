/*
 * Video event codes, each a distinct single bit from 1 to 32, so several can share one mask.
 */
package com.dralatro.video;

public class VideoMessage {
    public static final int READY = 1;
    public static final int HEART = 1 << 1;
    public static final int FINISHED = 1 << 2;
    public static final int NOOP = 1 << 3;
    public static final int ERROR = 1 << 4;
    public static final int TOO_DEEP = 1 << 5;

}
