/*
 * Shared constants for the live-room IM code: string keys for user fields, a key pair for a
 * command and its parameter, group status codes, message command codes, broadcast and file names,
 * and two account numbers.
 */
package com.dralatro.im.utils;

public class Constants {

    public static final String USER_SIGN = "user_sign";  //[必填] 业务的签名
    public static final String USER_SIG = "user_sig";  //[必填] 签名校验值
    public static final String USER_ID = "user_id";   //[必填] 用户帐号

    public static final String USER_NICK = "user_nick"; // 用户昵称
    public static final String USER_AVATAR = "user_avatar"; // 用户头像
    public static final String USER_ROOM_NUM = "user_room_num"; // 用户所在房间号

    public static final String CMD_KEY = "userAction";
    public static final String CMD_PARAM = "actionParam";

    //群组状态
    public final static int IS_ALREADY_MEMBER = 10013;
    public final static int IS_ALREADY_IN_ROOM = 10025;

    /**
     * AVIMCMD event codes run from 0 to 5, and text is set apart at -1, so a text message never
     * takes the same value as an event.
     */
    public final static int AVIMCMD_NONE = 0; //无事件
    public final static int AVIMCMD_ENTERLIVE = 1;  //用户加入直播
    public final static int AVIMCMD_EXITLIVE = 2;   //用户退出直播
    public final static int AVIMCMD_PRAISE = 3;   //点赞消息
    public final static int AVIMCMD_HOST_LEAVE = 4;   //主播暂时离开
    public final static int AVIMCMD_HOST_BACK = 5;   //主播回来了
    public static final int AVIMCMD_TEXT = -1;   //文本消息

    //广播
    public static final String ACTION_HOST_LEAVE = "com.tencent.qcloud.suixinbo.ACTION_HOST_LEAVE";

    // 动画文件
    public static final String LIVE_ANIMATOR = "live_animator";

    public static final String BD_EXIT_APP = "bd_sxb_exit";


    /**
     * RB_MSG_ACTION codes reuse the values 1 to 4 that AVIMCMD also uses, so a bare number does
     * not say which of the two sets it came from.
     */
    public final static int RB_MSG_ACTION_TEXT = 1;
    public final static int RB_MSG_ACTION_PRAISE = 2;
    public final static int RB_MSG_ACTION_JOIN = 3;
    public final static int RB_MSG_ACTION_LEAVE = 4;

    public static final int ACCOUNT_TYPE = 12970;
    public static final int SDK_APPID = 1400031695;//腾讯云上的appid
    private static final String PACKAGE = "com.tencent.qcloud.suixinbo";

}
