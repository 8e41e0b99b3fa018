/*
 * Builds the online URLs of WSP lecture videos from a video id. The id, a type tag, a resource
 * type and a fixed suffix are joined into one string, hashed with MD5Util.getMd5, and appended to
 * the play server address. A download URL adds an encryption flag, and both URL kinds add version,
 * device and package parameters. MSSP and FDB sources get no URL here.
 */
package com.dralatro.utils;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 点播微课视频在线资源地址工具类
 * <p>
 * 点播微课各种视频在线播放地址、下载地址
 */

public class VideoOnlineUtil {

    /**
     * Concatenated once when the class is initialized, so it keeps the server URL that VolleyAPI
     * returned at that moment.
     */
    public static final String MICRO_VIDEO_PLAY_SERVER = com.dralatro.volleyapi.VolleyAPI.getServerUrl() + "MacAPI/vikotom.php?vCode=";//微课播放服务器
    public static final String FROM_MSSP = "mssp";
    public static final String FROM_FDB = "fdb";
    public static final String FROM_WSP = "wsp";
    public static final int RESTYPE_KP_VIDEO = 1;
    public static final int RESTYPE_KP_EXERCISE_VIDEO = 2;
    public static final String MD5_APPEND = "dralatro";
    public static final String SEPARATOR_UL = "_";//下划线
    public static final String VIDEO_DOWNLOAD_APPEND = "&isEncrypt=1";

    // vCode的值需要动态生成：先用“_”把四个参数拼接好，再求MD5
    public static String getOnlineDownloadURL(String videoFrom, String videoVid) {
        String downloadURL = null;
        // MSSP, FDB, an unknown source and an empty videoVid all yield null.
        if (FROM_MSSP.equals(videoFrom) || FROM_FDB.equals(videoFrom)) {
        } else if (FROM_WSP.equals(videoFrom)) {
            if (!TextUtils.isEmpty(videoVid)) {
                // The parts go in this order: server address, then the hash followed by
                // "&isEncrypt=1", then the version, device and package parameters.
                downloadURL = MICRO_VIDEO_PLAY_SERVER
                        + getPointVideoDownloadUrl(videoVid)
                        + getDownloadUrlEnd();
            }
        }
        return downloadURL;
    }

    private static String getPointVideoDownloadUrl(String videoVid) {
        String url = null;
        if (!TextUtils.isEmpty(videoVid)) {
            String pointVideoPath = getPointVideoPath(videoVid);
            url = MD5Util.getMd5(pointVideoPath) + VIDEO_DOWNLOAD_APPEND;
        }
        return url;
    }

    private static String getPointVideoPath(String videoVid) {
        StringBuffer sb = new StringBuffer();
        // For videoVid "123" the string is "123_typeindex_1_dralatro", which is what gets hashed.
        sb.append(videoVid).append(SEPARATOR_UL);
        sb.append(MD5_TYPE_INDEX).append(SEPARATOR_UL);
        sb.append(RESTYPE_KP_VIDEO).append(SEPARATOR_UL);
        sb.append(MD5_APPEND);
        return sb.toString();
    }

    public static final String MD5_TYPE_INDEX = "typeindex";

    /**
     * On any exception this returns an empty string, so the URL loses all three parameters rather
     * than failing. urlEnd is assigned only once all values are ready.
     */
    private static String getDownloadUrlEnd() {
        String urlEnd = "";
        try {
            String device = URLEncoder.encode(MachineUtil.getMachineModel(), "UTF-8");
            int version = AppUtil.getVersionCode();
            String pkg = AppUtil.getPackageName();
            // For version 12 and model "A B", URLEncoder turns the space into "+", giving
            // "&version=12&device=A+B&pkg=" followed by the package name.
            urlEnd = String.format("&version=%s&device=%s&pkg=%s", version, device, pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlEnd;
    }

    /**
     * 点播微课视频播放地址
     *
     * @param videoVid 视频vid
     * @return 播放地址，vid为空时返回null
     */
    public static String getMicroVideoUrlForRequest(String videoVid) {
        String result = null;
        if (TextUtils.isEmpty(videoVid)) {
        } else {
            // Same hash as the download URL, but without the "&isEncrypt=1" flag.
            String url = MD5Util.getMd5(getPointVideoPath(videoVid));
            // An empty separator makes combine a plain concatenation.
            url = combine(MICRO_VIDEO_PLAY_SERVER, url, "");
            result = url + getDownloadUrlEnd();
        }
        return result;
    }

    /**
     * first：第一个字符串
     * second：第二个字符串
     * separator：分隔符
     */
    private static String combine(String first, String second, String separator) {
        String ret;
        // With no separator the strings are simply joined, and a null first yields second as it
        // is.
        if (separator == null || separator.isEmpty()) {
            ret = first == null ? second : first.concat(second);
        } else {
            if (first == null) {
                first = "";
            }
            if (second == null) {
                second = "";
            }
            StringBuilder builder = new StringBuilder();
            // Otherwise one copy of the separator is trimmed from each side before one is
            // inserted, so ("a/", "/b", "/") and ("a", "b", "/") both give "a/b".
            if (first.endsWith(separator)) {
                builder.append(first.substring(0, first.length() - separator.length()));
            } else {
                builder.append(first);
            }
            builder.append(separator);
            if (second.startsWith(separator)) {
                builder.append(second.substring(separator.length()));
            } else {
                builder.append(second);
            }
            ret = builder.toString();
        }
        return ret;
    }
}
