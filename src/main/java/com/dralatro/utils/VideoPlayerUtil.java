/*
 * Starts an external video player for a named video, preferring a file found on the device and
 * otherwise asking a server for a streaming address. playVideo searches the cache directory and
 * then each external storage device. On a hit it calls playLocalVideo; on a miss it calls
 * playOnlineVideo, which picks the server request by source. Both paths end in startDralatroPlayer
 * or startDralatroPlayer2, which launch the player for a result, so the calling activity later
 * receives one of the REQUEST_CODE_* values. Outcomes reach the caller through
 * OnStartPlayListener: onSuccess once the player activity has been started, or onError with one of
 * the ERROR_* codes.
 */
package com.dralatro.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.publictutorsplanpush.BaseActivity;
import com.dralatro.volleyapi.VolleyAPI;

import java.net.URLDecoder;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * 调起视频播放器进行视频播放，请在主线程进行操作
 */

public class VideoPlayerUtil {

    /**
     * Source tags are passed to VideoLocalUtil to build local paths and are compared with equals
     * in playOnlineVideo to choose the URL request.
     */
    public static final String FROM_MSSP = "mssp";//名师在线
    public static final String FROM_FDB = "fdb";//发电棒
    public static final String FROM_WSP = "wsp";//随身听(初中录播课)

    /**
     * Request codes handed to startActivityForResult, so the caller's onActivityResult can tell a
     * trial play from a full local or online play. A trial gets REQUEST_CODE_PLAY_TRY whether the
     * file is local or online, except on the MSSP/FDB online path.
     */
    public static final int REQUEST_CODE_PLAY_TRY = 101;
    public static final int REQUEST_CODE_PLAY_LOCAL = 102;
    public static final int REQUEST_CODE_PLAY_ONLINE = 103;

    /**
     * Codes passed to OnStartPlayListener.onError. JSON_ERR means a bad or empty reply or an
     * exception while handling it. RESPONSE_ERR means a failed request, and NO_PLAYER means the
     * player activity could not be started. NOT_FRONT means the reply arrived while a BaseActivity
     * was not in front.
     */
    public static final int ERROR_JSON_ERR = 0x01;
    public static final int ERROR_RESPONSE_ERR = 0x02;
    public static final int ERROR_NO_PLAYER = 0x03;
    public static final int ERROR_NOT_FRONT = 0x04;

    /**
     * 播放主方法，可播放本地视频和在线视频
     * @param activity
     * @param videoRealName
     * @param videoFrom: 视频来源，FROM_WSP、FROM_MSSP、FROM_FDB等
     * @param videoType
     * @param vid: 仅wsp视频播放时需要传vid，其它情况传null，播放wsp视频传null会导致异常
     * @param position: 播放位置，主要用于试听的下次播放定位
     * @param isTry: 是否为试听播放
     * @param listener: 状态监听
     */
    public static void playVideo(Activity activity, String videoRealName,
                                 String videoFrom, String videoType, String vid, long position,
                                 boolean isTry, OnStartPlayListener listener) {
        // Set once a candidate path exists. videoLocal keeps the last path tried, so it names a
        // playable file only when this is true.
        boolean hasLocalVideo = false;
        /**检查缓存目录*/
        String videoLocal = VideoLocalUtil.getVideoPath(videoFrom, videoType, videoRealName);
        if (VideoLocalUtil.isVideoExist(videoLocal)) {
            hasLocalVideo = true;
        }
        /**检查是否有本地视频*/
        if (!hasLocalVideo) {
            // Each external storage root is tried in order, first with the current naming rule and
            // then with the older one, and the first existing file wins. With two devices, up to
            // four more paths are checked after the cache directory.
            String[] devices = StorageUtil.getExtStorageDir(activity);
            for (String device : devices) {
                /**按正常规则查找*/
                videoLocal = VideoLocalUtil.getVideoPathFromDevice(device, videoFrom, videoType, videoRealName);
                if (VideoLocalUtil.isVideoExist(videoLocal)) {
                    hasLocalVideo = true;
                    break;
                }
                /**兼容老规则查找*/
                videoLocal = VideoLocalUtil.getCompatiblePathFromDevice(device, videoRealName);
                if (VideoLocalUtil.isVideoExist(videoLocal)) {
                    hasLocalVideo = true;
                    break;
                }
            }
        }
        /**查找后判断结果*/
        Timber.v("---playVideo---" + hasLocalVideo + ", " + videoLocal);
        // A file found on the device is never streamed; the online request runs only when no path
        // matched.
        if (hasLocalVideo) {
            /**本地视频存在，进行本地播放*/
            boolean ret = playLocalVideo(activity, videoLocal, position, isTry);
            // ret is false when starting the player activity threw, which is reported as
            // ERROR_NO_PLAYER.
            if (ret) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onError(ERROR_NO_PLAYER);
                }
            }
        } else {
            /**本地视频不存在，进行在线视频播放*/
            playOnlineVideo(activity, videoRealName, videoFrom, vid, position, isTry, listener);
        }
    }

    /**
     * 检查是否需要请求在线视频
     * @param videoRealName
     * @param videoFrom
     * @param videoType
     * @return： true，请求；false，不请求
     */
    public static boolean needRequest(String videoRealName,
                                      String videoFrom, String videoType) {
        /**检查缓存目录*/
        String videoLocal = VideoLocalUtil.getVideoPath(videoFrom, videoType, videoRealName);
        // Unlike playVideo, only the cache directory is checked, so a copy on external storage
        // still yields true.
        if (VideoLocalUtil.isVideoExist(videoLocal)) {
            return false;
        }
        return true;
    }

    /**
     * 外部特殊使用，仅用于缓存目录文件
     * @param activity
     * @param videoRealName
     * @param videoFrom: 视频来源，FROM_WSP、FROM_MSSP、FROM_FDB等
     * @param videoType
     * @param position: 播放位置，主要用于试听的下次播放定位
     * @param isTry: 是否为试听播放
     * @return： true，播放；false，未播放
     */
    public static boolean playVideoWithoutRequest(Activity activity, String videoRealName,
                                                  String videoFrom, String videoType,
                                                  long position, boolean isTry) {
        /**检查缓存目录*/
        String videoLocal = VideoLocalUtil.getVideoPath(videoFrom, videoType, videoRealName);
        // When the cached file is missing, this returns false without any network request, leaving
        // the next step to the caller.
        if (VideoLocalUtil.isVideoExist(videoLocal)) {
            return playLocalVideo(activity, videoLocal, position, isTry);
        }
        return false;
    }

    /**
     * 外部特殊使用，仅用于在线目录文件
     * @param activity
     * @param videoRealName
     * @param videoFrom: 视频来源，FROM_WSP、FROM_MSSP、FROM_FDB等
     * @param videoType
     * @param vid: 仅wsp视频播放时需要传vid，其它情况传null，播放wsp视频传null会导致异常
     * @param position: 播放位置，主要用于试听的下次播放定位
     * @param isTry: 是否为试听播放
     * @param listener: 状态监听
     */
    public static void playVideoWithRequest(Activity activity, String videoRealName,
                                                   String videoFrom, String videoType, String vid,
                                                   long position, boolean isTry, OnStartPlayListener listener) {
        /**进行在线视频播放*/
        playOnlineVideo(activity, videoRealName, videoFrom, vid, position, isTry, listener);
    }

    /**
     * 本地视频播放
     * @param videoLocal: 本地视频路径
     */
    public static boolean playLocalVideo(Activity activity, String videoLocal, long position, boolean isTry) {
        // Trial plays override the local code, e.g. isTry true gives 101 instead of 102.
        int request = REQUEST_CODE_PLAY_LOCAL;
        if (isTry) {
            request = REQUEST_CODE_PLAY_TRY;
        }
        return startDralatroPlayer(activity, videoLocal, position, request);
    }

    /**
     * 在线视频播放
     * @param videoRealName
     * @param videoFrom
     * @param vid
     * @param position
     * @param isTry
     * @param listener
     */
    public static void playOnlineVideo(Activity activity, String videoRealName,
                                        String videoFrom, String vid, long position,
                                        boolean isTry,
                                        OnStartPlayListener listener) {
        int request = REQUEST_CODE_PLAY_ONLINE;
        if (isTry) {
            request = REQUEST_CODE_PLAY_TRY;
        }
        // Sources are matched exactly. Any other value, including null, sends no request and calls
        // neither listener method.
        if (FROM_WSP.equals(videoFrom)) {
            getWSPVideoUrlAndStartPlay(activity, vid, position, request, listener);
        } else if (FROM_MSSP.equals(videoFrom) || FROM_FDB.equals(videoFrom)) {
            getMSSPOrFDBVideoUrlAndStartPlay(activity, videoRealName, position, request, listener);
        }
    }

    /**
     * 获取随身听类视频在线播放的url并开始播放
     * @param vid
     */
    private static void getWSPVideoUrlAndStartPlay(final Activity activity, String vid, final long position,
                                                   final int requestCode, final OnStartPlayListener listener) {
        // vid selects the video on the WSP endpoint built by VideoOnlineUtil.
        String strUrl = VideoOnlineUtil.getMicroVideoUrlForRequest(vid);
        Timber.v("---getWSPVideoUrlAndStartPlay---request Url = " + strUrl);
        VolleyAPI.getInstance().getStringRequest(strUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both callbacks first check the hosting screen. If a BaseActivity is no longer in
                // front, the player is not launched and ERROR_NOT_FRONT is reported instead; other
                // Activity types skip this check.
                if (activity instanceof BaseActivity) {
                    if (!((BaseActivity)activity).isFront) {
                        if (listener != null) {
                            listener.onError(ERROR_NOT_FRONT);
                        }
                        return;
                    }
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing key and an explicit JSON null are both treated as a bad reply.
                    if (!json.has("video") || json.isNull("video")) {
                        if (listener != null) {
                            listener.onError(ERROR_JSON_ERR);
                        }
                        return ;
                    }
                    String videoUrl = json.getString("video");
                    // The address is re-encoded by CodingRuleUtil before use. An empty result
                    // counts as a bad reply instead of launching the player with no path.
                    videoUrl = CodingRuleUtil.chineseToURLEncodeUTF8(videoUrl);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        boolean ret = startDralatroPlayer(activity, videoUrl, position, requestCode);
                        if (ret) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(ERROR_NO_PLAYER);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(ERROR_JSON_ERR);
                        }
                    }
                } catch (Exception e) {
                    // JSON parsing and encoding failures end here and are reported as
                    // ERROR_JSON_ERR.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(ERROR_JSON_ERR);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same foreground check applies to failures, so a screen in the background
                // gets ERROR_NOT_FRONT, never ERROR_RESPONSE_ERR.
                if (activity instanceof BaseActivity) {
                    if (!((BaseActivity)activity).isFront) {
                        if (listener != null) {
                            listener.onError(ERROR_NOT_FRONT);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(ERROR_RESPONSE_ERR);
                }
            }
        }, null);
    }

    /**
     * 获取名师在线以及发电棒类视频在线播放的url并开始播放
     * @param videoName
     */
    private static void getMSSPOrFDBVideoUrlAndStartPlay(final Activity activity, final String videoName, final long position,
                                                         final int requestCode, final OnStartPlayListener listener) {
        // The video name is appended as the file query parameter, e.g. a name abc.mp4 gives the
        // server URL followed by ?file=abc.mp4.
        String strUrl = String.format(VolleyAPI.getServerUrl() + "?file=%s", videoName);
        Timber.v("---getMSSPOrFDBVideoUrlAndStartPlay---request Url = " + strUrl);
        VolleyAPI.getInstance().getStringRequest(strUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (activity instanceof BaseActivity) {
                    if (!((BaseActivity)activity).isFront) {
                        if (listener != null) {
                            listener.onError(ERROR_NOT_FRONT);
                        }
                        return;
                    }
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.has("downloadUrl") || json.isNull("downloadUrl")) {
                        if (listener != null) {
                            listener.onError(ERROR_JSON_ERR);
                        }
                        return ;
                    }
                    String url = json.getString("downloadUrl");
                    // The reply's address is percent-decoded first and then re-encoded by
                    // CodingRuleUtil, so the re-encoding works on plain text.
                    url = URLDecoder.decode(url,"UTF-8");
                    url = CodingRuleUtil.chineseToURLEncodeUTF8(url);
                    /** 此处固定使用在线播放的请求码 */
                    boolean ret = startDralatroPlayer2(activity, url, position, REQUEST_CODE_PLAY_ONLINE);
                    if (ret) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(ERROR_NO_PLAYER);
                        }
                    }
                } catch (Exception e) {
                    // URLDecoder.decode can also throw UnsupportedEncodingException, which is
                    // reported as ERROR_JSON_ERR like a parse failure.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(ERROR_JSON_ERR);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity instanceof BaseActivity) {
                    if (!((BaseActivity)activity).isFront) {
                        if (listener != null) {
                            listener.onError(ERROR_NOT_FRONT);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(ERROR_RESPONSE_ERR);
                }
            }
        }, null);
    }

    /**
     * 调起播放器
     * @param path：本地视频地址，或者在线播放的地址
     * @param position: 播放开始位置
     */
    public static boolean startDralatroPlayer(Activity activity, String path, long position, int requestCode) {
        Timber.v("---startDralatroPlayer---" + path);
        Intent intent = new Intent();
        // The player is addressed by explicit package and activity names. If no such activity is
        // installed, startActivityForResult throws ActivityNotFoundException, which is caught
        // below, and false is returned.
        intent.setClassName("com.dream.dreamplayer", "com.dream.movie.MovieActivity");
        // The player receives the local file or streaming address in path, the caller's package in
        // packageName and the start offset in position.
        intent.putExtra("path", path);
        intent.putExtra("packageName", AppUtil.getPackageName());
        intent.putExtra("position", position);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 调起播放器2，此接口用于特殊在线访问
     * @param activity
     * @param url
     * @param position
     * @param requestCode
     * @return
     */
    public static boolean startDralatroPlayer2(Activity activity, String url, long position, int requestCode) {
        Timber.v("---startDralatroPlayer2---" + url);
        Intent intent = new Intent();
        intent.setClassName("com.dream.dreamplayer", "com.dream.movie.MovieActivity");
        // This variant sends the address under url with urlconfig set to 1, and sends no
        // packageName. Here it is called only for the MSSP/FDB online reply.
        intent.putExtra("url", url);
        intent.putExtra("urlconfig", 1);
        intent.putExtra("position", position);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Callback for the start attempt. onSuccess means the player activity was launched, not that
     * playback succeeded.
     */
    public interface OnStartPlayListener {

        void onSuccess();

        void onError(int errorCode);

    }
}
