/*
 * Holds one live chat message and maps between identity labels and type codes 1 to 5, with the two
 * mappings inverse for the five known values. An unknown label or code falls back to the user
 * identity or type in either direction. LiveMessageStyle keeps shared span objects for assistant
 * messages and a name length limit. The PoolAble init and release hooks are empty.
 */
package com.dralatro.data;

import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.dralatro.pool.PoolAble;

public class LiveMessage implements PoolAble{

    public static final String SYSTEM_IDENTITY = "系统";
    public static final int SYSTEM_TYPE = 1;
    public static final String NOTICE_IDENTITY = "公告";
    public static final int NOTICE_TYPE = 2;
    public static final String USER_IDENTITY = "用户";
    public static final int USER_TYPE = 3;
    public static final String ASSISTANT_IDENTITY = "助教";
    public static final int ASSISTANT_TYPE = 4;
    public static final String TUTOR_IDENTITY = "名师";
    public static final int TUTOR_TYPE = 5;
    public String userName;
    public String userAvatar;
    public String messageContent;
    /**
     * Defaults to the user identity.
     */
    public String identity = USER_IDENTITY;
    /**
     * BackgroundCacheStuffer compares this with the current uid as a decimal string.
     */
    public String userId;

    /**
     * The spans are created once when the class is initialized, and every use shares those same
     * instances.
     */
    public static class LiveMessageStyle {
        public static StyleSpan ASSISTANT_STYLE_SPAN;
        public static ForegroundColorSpan ASSISTANT_COLOR_SPAN;
        public static int NAME_MAX_LENGTH = 8;
        static {
            ASSISTANT_STYLE_SPAN = new StyleSpan(Typeface.BOLD);
            // ARGB value: fully opaque yellow.
            ASSISTANT_COLOR_SPAN = new ForegroundColorSpan(0xffffff00);
        }
    }

    /**
     * A switch on a String throws NullPointerException for a null identity. E.g. NOTICE_IDENTITY
     * gives 2, and any other unlisted label gives USER_TYPE, 3.
     */
    public static int getLiveMessageType(String identity) {
        int type;
        switch (identity) {
            case SYSTEM_IDENTITY:
                type = SYSTEM_TYPE;
                break;
            case NOTICE_IDENTITY:
                type = NOTICE_TYPE;
                break;
            case USER_IDENTITY:
                type = USER_TYPE;
                break;
            case ASSISTANT_IDENTITY:
                type = ASSISTANT_TYPE;
                break;
            case TUTOR_IDENTITY:
                type = TUTOR_TYPE;
                break;
            default:
                type = USER_TYPE;
        }
        return type;
    }

    /**
     * E.g. 4 gives ASSISTANT_IDENTITY, while 0 or 9 give USER_IDENTITY.
     */
    public static String getLiveMessageIdentity(int type) {
        String identity;
        switch (type) {
            case SYSTEM_TYPE:
                identity = SYSTEM_IDENTITY;
                break;
            case NOTICE_TYPE:
                identity = NOTICE_IDENTITY;
                break;
            case USER_TYPE:
                identity = USER_IDENTITY;
                break;
            case ASSISTANT_TYPE:
                identity = ASSISTANT_IDENTITY;
                break;
            case TUTOR_TYPE:
                identity = TUTOR_IDENTITY;
                break;
            default:
                identity = USER_IDENTITY;
        }
        return identity;
    }

    @Override
    public void defaultInit() {

    }

    @Override
    public void defaultRelease() {

    }

    /**
     * Keeps Object's identity hash, and equals is not overridden, so two messages are equal only
     * if they are the same instance.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
